/*
 * Customizes the ICEpdf document view controller in two ways: pages are built as SelectionPageView
 * components, and cursor type 1001 shows a signature field cursor loaded from DigiImages. Every
 * other cursor type comes unchanged from the superclass.
 */
package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.common.views.DocumentViewModelImpl;

public class DocumentViewHost
        extends DocumentViewControllerImpl {
    private static final Logger logger =
            Logger.getLogger(DocumentViewHost.class.toString());

    /**
     * Hot spot passed to createCustomCursor for the type 1001 cursor.
     */
    private static final Point cursorHotSpot = new Point(16, 16);

    /**
     * Vytvorí kontrolér zobrazenia pre daný SwingController.
     * @param owner SwingController
     */
    public DocumentViewHost(final SwingController owner) {
        
    	super(owner);
    }

    /**
     * Pages are shown as SelectionPageViews, on which tool 1001 draws a rectangle.
     */
    protected DocumentViewModel createDocumentViewMode(Document document, JScrollPane scrollPane) {
        // The anonymous model subclass overrides only the page component factory; the rest of
        // DocumentViewModelImpl is left unchanged.
        return new DocumentViewModelImpl(document, scrollPane) {
            protected AbstractPageViewComponent buildPageViewComponent(DocumentViewModel model,
                    PageTree pageTree, int pageIndex, JScrollPane parentScrollPane, int width, int height) {
                return new SelectionPageView(model, pageTree, pageIndex, parentScrollPane, width, height);
            }
        };
    }

    /**
     * Vráti kurzor pre daný typ.
     * @param cursorType int
     * @return Cursor
     */
    public Cursor getViewCursor(final int cursorType) {
        
    	
    	Cursor cursor;
     
    	// The superclass cursor is fetched for every type and returned unchanged unless the type
    	// is 1001.
    	cursor = super.getViewCursor(cursorType);

        /*
        Kurzor pre umiestnenie podpisového poľa.
        */
        if (cursorType == 1001) {
            
        	  final String cursorIcon = "sign_field_cursor.png";
        	  final Toolkit toolkit;
            
        	  final Dimension maxCursor;

              // A best size of width 0 means the platform has no custom cursor support, which
              // selects the default cursor in the else branch.
              if ((maxCursor = (toolkit = Toolkit.getDefaultToolkit()).getBestCursorSize(24, 24)).width != 0) {
                try {
                  cursor = toolkit.createCustomCursor(
                  new ImageIcon(DigiImages.get(cursorIcon)).getImage()
                  , cursorHotSpot, cursorIcon);

                } catch (RuntimeException e) {

                    // A load failure is logged at FINE with the icon name and then rethrown, so
                    // the caller still receives the RuntimeException.
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE,
                                "Trying to load image: " + cursorIcon, e);
                    }
                    // exception throw
                    throw e;
                   }
            } else {
                // Vlastné kurzory nie sú podporované.
                cursor = Cursor.getDefaultCursor();
                logger.warning("System does not support custom cursors");
            }
        }
        return cursor;

    }
}
