/*
 * Draws and names a signature form-field widget. An unsigned field is drawn as a tinted box with a
 * gradient arrow marker; a signed one uses the inherited appearance rendering. getFieldName builds
 * the qualified name by walking the Parent chain and caches it, decoding each partial name from
 * PDF string encoding.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.pobjects.HexStringObject;
import org.icepdf.core.pobjects.LiteralStringObject;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.StringObject;
import org.icepdf.core.util.Library;
import org.icepdf.core.util.Utils;

public class SignatureWidget extends WidgetAnnotation {
	private static final Logger logger = Logger.getLogger(SignatureWidget.class.toString());
	private static int borderWidth = 1;
	public static Color FILL_COLOR = new Color(210,210,255);
	private String fieldName = null;

	public SignatureWidget(Library library, HashMap hashtable) {
		super(library, hashtable);
	}

	protected void renderAppearanceStream(Graphics2D g) {
		if (isUnsigned()) {
			// unsigned fields are drawn as a filled box with an arrow-shaped marker
			// the drawing rectangle inset by half the border width
			java.awt.geom.Rectangle2D.Float rectangle = deriveDrawingRectangle();
			// With borderWidth 1 the box moves 0.5 in from each side and shrinks by 1, so the
			// stroke drawn on its edge stays within the drawing rectangle.
			rectangle.setRect(rectangle.x + borderWidth / 2f, rectangle.y + borderWidth / 2f,
				rectangle.width - borderWidth, rectangle.height - borderWidth);
			g.setColor(FILL_COLOR);
			g.fill(rectangle);
			g.setColor(Color.BLACK);
			g.draw(rectangle);
			int points[];
			// Five (x, y) pairs, so pointCount is 5; y values are measured up from the box bottom by
			// subtracting them from the height.
			int pointCount = (points = (new int[] {
				1, 0, 22, 0, 26, 3, 22, 6, 1,
				6
			})).length / 2;
			java.awt.geom.GeneralPath path;
			(path = new GeneralPath(GeneralPath.WIND_NON_ZERO, pointCount)).moveTo(points[0], rectangle.height - points[1]);
			// Point j sits at indices 2j and 2j+1; with a box height of 20 the points become
			// (1,20), (22,20), (26,17), (22,14) and (1,14).
			for (int j = 1; j < pointCount; j++)
				path.lineTo(points[j << 1], rectangle.height - points[(j << 1) + 1]);

			path.closePath();
			g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 20F, null, 0.0F));
			g.setColor(new Color(0, 0, 111));
			g.draw(path);
			Color gradientTop = new Color(0, 0, 130);
			Color gradientBottom = new Color(130, 130, 255);
			// The gradient runs vertically over the marker's 6 units, from dark at height - 6 to
			// light at height.
			g.setPaint(new java.awt.GradientPaint(10F, rectangle.height - 6F, gradientTop, 10F, rectangle.height, gradientBottom));
			g.fill(path);
		} else {
			super.renderAppearanceStream(g);
		}
	}

	// a field counts as signed once its value dictionary holds Contents
	public final boolean isUnsigned() {
		HashMap valueDictionary;
		if ((valueDictionary = library.getDictionary(entries, new Name("V"))) != null && valueDictionary.get(new Name("Contents")) != null)
			return false;
		return true;
	}

	// joins the partial names (T) of the field and all its parents with dots
	public final String getFieldName() {
		// Computed once and cached; when no dictionary in the chain has a T the result is null,
		// which is computed again on the next call.
		if (fieldName == null) {
			String name = null;
			for (HashMap dictionary = entries; dictionary != null;) {
				StringObject partialName = (StringObject)library.getObject(dictionary, new Name("T"));
				dictionary = (HashMap)library.getObject(dictionary, new Name("Parent"));
				if (partialName != null) {
					String part = decodeStringObject(partialName);
					// Outer names are prepended: a field T of sig1 under a parent T of form gives
					// form.sig1.
					if (name == null)
						name = part;
					else
						name = part + "." + name;
				}
			}

			fieldName = name;
		}
		return fieldName;
	}

	/**
	 * Hex strings lose a leading U+FEFF, and literal strings starting with bytes FE FF are
	 * re-decoded as big-endian UTF-16, which consumes that mark. On a decoding failure the
	 * undecoded text is returned after logging.
	 */
	private String decodeStringObject(StringObject stringobject) {
		String text = stringobject.getDecryptedLiteralString(library.getSecurityManager());
		if (stringobject instanceof HexStringObject) {
			if (text != null && text.length() > 0 && text.charAt(0) == '\uFEFF')
				return text.substring(1);
		} else
		if ((stringobject instanceof LiteralStringObject) && text != null && text.length() > 1 && text.charAt(0) == '\376' && text.charAt(1) == '\377') {
			try {
				byte bytes[] = Utils.convertByteCharSequenceToByteArray(text);
				text = new String(bytes, "UnicodeBig");
			}
			catch (UnsupportedEncodingException unsupportedencodingexception) {
				logger.log(Level.SEVERE, "Failed to convert string from unicode", unsupportedencodingexception);
			}
		}
		return text;
	}
}
