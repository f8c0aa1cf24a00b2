/*
 * Wraps an AWT Font as an ICEpdf OFont by passing it to the superclass.
 */
package unnamed;

import java.awt.Font;

import org.icepdf.core.pobjects.fonts.ofont.OFont;

public final class AwtFont extends OFont {

	public AwtFont(Font font) {
			
		super(font);
	}

}
