package unnamed;

import java.awt.Graphics2D;
import java.util.Hashtable;

import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.util.GraphicsRenderingHints;
import org.icepdf.core.util.Library;

/**
 * <p>Trieda WidgetAnnotation.</p> 
 * Extends Annotation
 */
public class WidgetAnnotation extends Annotation {
    /**
     * 
     * @param library	Library
     * @param h 		pointer na tabuľku entries.
     */
	public WidgetAnnotation(Library library, Hashtable h) {
		super(library, h);
	} 
	public void render(Graphics2D g, int renderHintType,
                       float totalRotation,float zoom, boolean isRolledOver) {
		// Applies the default rendering hints for this hint type to the graphics before the base
		// class draws the widget.
		g.setRenderingHints(GraphicsRenderingHints.getDefault().
                getRenderingHints(renderHintType));
        super.render(g, renderHintType, totalRotation, zoom, isRolledOver);
    } 
}
