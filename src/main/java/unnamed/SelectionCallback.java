package unnamed;

import java.awt.geom.Rectangle2D;

/**
 * Receives the rectangle drawn on a page with the signature tool (tool mode 1001).
 */
public interface SelectionCallback {

	/**
	 * @param pageIndex zero-based page number
	 * @param location the rectangle in page coordinates
	 */
	void startSigningAt(int pageIndex, Rectangle2D.Float location);
}
