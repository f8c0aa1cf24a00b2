package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;

import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.pobjects.annotations.SignatureWidgetAnnotation;
import org.icepdf.ri.common.views.AnnotationCallback;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.common.views.PageViewComponentImpl;

/**
 * Page view that lets the user drag a selection rectangle on the page
 * while the view tool mode 1001 is active.
 */
public class SelectionPageView extends PageViewComponentImpl {
	private static final Logger logger = Logger.getLogger(SelectionPageView.class.toString());
					
	private Point startPoint = null;
	private Point endPoint = null;

    /**
     * Create a new instance of a PageView.
     * 
     * @param pageViewModel the document view model
     * @param pageTree the page tree
     * @param pageIndex zero-based page number
     * @param parentPanelContainer the parent scroll pane
     */
	public SelectionPageView(DocumentViewModel pageViewModel, 
			PageTree pageTree, int pageIndex, JScrollPane parentPanelContainer, int width, int height) {		
		super(pageViewModel, pageTree, pageIndex, 
				parentPanelContainer, width, height);
		// Mouse input goes to the tool handler of the current tool mode, and mode 1001 has none,
		// so the selection methods get the events from their own listener.
		MouseAdapter selectionListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				SelectionPageView.this.mousePressed(e);
			}

			public void mouseDragged(MouseEvent e) {
				SelectionPageView.this.mouseDragged(e);
			}

			public void mouseReleased(MouseEvent e) {
				SelectionPageView.this.mouseReleased(e);
			}
		};
		addMouseListener(selectionListener);
		addMouseMotionListener(selectionListener);
	}

	/**
     * Create a new instance of a PageView.
     * 
	 * @param pageViewModel the document view model
	 * @param pageTree the page tree
	 * @param pageIndex zero-based page number
	 * @param parentPanelContainer the parent scroll pane
	 */
	public SelectionPageView(DocumentViewModel pageViewModel, 
			PageTree pageTree, int pageIndex, JScrollPane parentPanelContainer) {
    	this(pageViewModel, pageTree, pageIndex, 
        		parentPanelContainer, 0, 0);
	}

	/**
	 * The page's signature widgets are replaced by SignatureWidgets before the page is painted
	 * and its annotation components are built.
	 */
	public void pageInitializedCallback(Page page) {
		List<Annotation> annotations = page.getAnnotations();
		try {
			for (int i = 0; annotations != null && i < annotations.size(); i++) {
				Annotation a = annotations.get(i);
				if (a instanceof SignatureWidgetAnnotation && !(a instanceof SignatureWidget)) {
					SignatureWidget widget = new SignatureWidget(a.getLibrary(), a.getEntries());
					widget.setPObjectReference(a.getPObjectReference());
					widget.init();
					a.getLibrary().addObject(widget, a.getPObjectReference());
					annotations.set(i, widget);
				}
			}
		} catch (InterruptedException e) {
			// the page is being torn down
			Thread.currentThread().interrupt();
		}
		super.pageInitializedCallback(page);
	}

	
	public void mousePressed(MouseEvent e) {
		int viewToolMode = documentViewModel.getViewToolMode();
		// 1001 is the selection tool mode
		if (viewToolMode == 1001) {
			startPoint = toPageCoordinates(e.getPoint());
			endPoint = null;
		}
	}

	public void mouseDragged(MouseEvent e) {
		int viewToolMode = documentViewModel.getViewToolMode();
		if (viewToolMode == 1001) {
			endPoint = toPageCoordinates(e.getPoint());
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		int viewToolMode = documentViewModel.getViewToolMode();
		AnnotationCallback annotationCallback = documentViewController.getAnnotationCallback();
		if (viewToolMode == 1001 && 
				annotationCallback != null && annotationCallback instanceof SelectionCallback) {
			SelectionCallback selectionCallback = (SelectionCallback) annotationCallback;
			Rectangle2D.Float rect;
			if ((rect = getSelectionRect()) != null) {
				selectionCallback.startSigningAt(pageIndex, rect);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.icepdf.ri.common.views.PageViewComponentImpl#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// A null page skips the rectangle.
		Page currentPage = getPage();

		// paint the selection rectangle
		if (currentPage != null && currentPage.isInitiated()) {
			Rectangle2D.Float selectionRect;
			if ((selectionRect = getSelectionRect()) != null) {
				Graphics2D g2d = (Graphics2D) g;
				AffineTransform prevAf = g2d.getTransform();
				Color prevColor = g2d.getColor();
				Stroke prevStroke = g2d.getStroke();
				Composite prevComposite = g2d.getComposite();
				AffineTransform pageTransform = 
					currentPage.getPageTransform(documentViewModel.getPageBoundary(), 
							documentViewModel.getViewRotation(), 
							documentViewModel.getViewZoom());
				// The rectangle is in page coordinates, so the graphics are moved into page space
				// before filling and drawing it.
				g2d.transform(pageTransform);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.55f));
				g2d.setColor(SignatureWidget.FILL_COLOR);
				g2d.fill(selectionRect);
				g2d.setColor(Color.BLACK);
				g2d.draw(selectionRect);
				g2d.setColor(prevColor);
				g2d.setStroke(prevStroke);
				g2d.setComposite(prevComposite);
				g2d.setTransform(prevAf);
			}			
		}
		// The two string literals differ, so this block never runs as written.
		if ("KIT_DEMO".equals("SIGNER")) {
			Page currentPage2 = currentPage;
			Graphics g2 = g;

			Graphics2D g2d = (Graphics2D) g2;
			AffineTransform prevAf = g2d.getTransform();
			Color prevColor = g2d.getColor();
			Stroke prevStroke = g2d.getStroke();

			float zoom = documentViewModel.getViewZoom();
			// Text is laid out at zoom 1 and then scaled, so pageWidth comes from an unzoomed size
			// and the text is centred over the page width.
			g2d.scale(zoom, zoom);
			g2d.setColor(new Color(0xd9, 0x11, 0x1b));
			Font font = new Font(Font.SANS_SERIF, Font.BOLD, 18);
			g2d.setFont(font);
			
			PDimension size = currentPage2.getSize(this.documentViewModel.getViewRotation(), 1f);
			float pageWidth = (float)size.getWidth();

			FontMetrics metrics = g2d.getFontMetrics(font);
			int height = metrics.getHeight();
			String text = "Acme Demo Mode";
			int width = metrics.stringWidth(text);
			
			g2d.drawString(text, (pageWidth - width) / 2.0f, height);
			g2d.setColor(prevColor);
			g2d.setStroke(prevStroke);
			g2d.setTransform(prevAf);
							
		}
	}

	public final void clearSelection() {
		startPoint = null;
		endPoint = null;
		repaint();
	}
	
	/**
	 * Sorting the corners gives a positive width and height whatever the drag direction; for
	 * example, a drag from (50,80) to (10,20) gives x=10, y=20, w=40, h=60.
	 */
	private Rectangle2D.Float getSelectionRect() {
		if (startPoint != null && endPoint != null) {
			Rectangle2D.Float rect = new Rectangle2D.Float();
			rect.x = Math.min(startPoint.x, endPoint.x);
			rect.y = Math.min(startPoint.y, endPoint.y);
			rect.width = Math.abs(startPoint.x - endPoint.x);
			rect.height = Math.abs(startPoint.y - endPoint.y);
			return rect;
		}
		return null;
	}
			
	/**
	 * The point is taken back through the inverse page transform and rounded to whole page units;
	 * null is returned if the transform cannot be inverted.
	 */
	private Point toPageCoordinates(Point point) {
		Page currentPage = pageTree.getPage(pageIndex);
		AffineTransform pageTransform = 
			currentPage.getPageTransform(documentViewModel.getPageBoundary(), 
					this.documentViewModel.getViewRotation(), 
					this.documentViewModel.getViewZoom());
		try {
			Point docPoint = new Point();
			pageTransform.inverseTransform(point, docPoint);
			return docPoint;
		} catch (NoninvertibleTransformException ex) {
			logger.log(Level.SEVERE, "The transformation is not invertible");
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			return null;
		}
	}	
}
