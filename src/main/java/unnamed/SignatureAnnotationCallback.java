/*
 * Connects viewer clicks to signing. Clicking a signature widget opens a SignPdfController for an
 * unsigned field when modification is allowed, or shows the details of a signed one. A selected
 * rectangle starts signing at that page and location.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

import org.icepdf.core.pobjects.actions.Action;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.ri.common.MyAnnotationCallback;

public final class SignatureAnnotationCallback 
	extends MyAnnotationCallback implements SelectionCallback
{
	private SignatureViewerController viewer;

	// Konštruktor.
	public SignatureAnnotationCallback(SignatureViewerController viewer) {
		
		super(viewer.getDocumentViewController());
		this.viewer = viewer;
	}
	
	// Proccess Action.
	public final void processAnnotationAction(Annotation annotation, Action action, int x, int y) {
		
		// The superclass processes the action first, so the signing steps run after its default
		// handling.
		super.processAnnotationAction(annotation, action, x, y);
		
		// Keď to je widget.
		if (annotation instanceof SignatureWidget) {
			
			SignatureWidget widget;
			widget = (SignatureWidget) annotation;
			String fieldName = widget.getFieldName();
			
			// Nepodpísané pole sa ponúkne na podpis, inak sa zobrazí stav.
			if (widget.isUnsigned()) {
				
				if (this.viewer.isModificationAllowed()) {
					
					// Żiadosť o podpis.
					new SignPdfController(
					this.viewer, fieldName).showDialog();
				}
			} else {
				
				this.viewer.showSignatureDetails(fieldName);
			}
		}
	}

	// Start signing at.
	public final void startSigningAt(int pageIndex,	Rectangle2D.Float location) {
		
		// Used for a new field drawn by the user, unlike the field-name path for existing widgets
		// above.
		new SignPdfController(this.viewer,
		location, pageIndex).showDialog();
	}
}
