/*
 * Signature widget annotation that applies ICEpdf's default rendering hints for the given hint
 * type before running the superclass rendering.
 */
package unnamed;

import java.awt.Graphics2D;
import java.util.HashMap;

import org.icepdf.core.util.GraphicsRenderingHints;
import org.icepdf.core.util.Library;

/**
 * <p>Trieda WidgetAnnotation.</p> 
 * Extends SignatureWidgetAnnotation
 */
public class WidgetAnnotation extends org.icepdf.core.pobjects.annotations.SignatureWidgetAnnotation {
    /**
     * 
     * @param library	Library
     * @param h 		pointer na tabuľku entries.
     */
	public WidgetAnnotation(Library library, HashMap h) {
		super(library, h);
	} 
	public void render(Graphics2D g, int renderHintType,
                       float totalRotation,float zoom, boolean isRolledOver) {
		// The hints are set on g itself, so they stay in effect for any later drawing with the
		// same context.
		g.setRenderingHints(GraphicsRenderingHints.getDefault().
                getRenderingHints(renderHintType));
        super.render(g, renderHintType, totalRotation, zoom, isRolledOver);
    } 
}
