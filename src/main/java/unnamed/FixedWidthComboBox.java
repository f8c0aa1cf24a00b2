/*
 * Combo box whose preferred width is fixed at 80 pixels, while the height stays what the look and
 * feel computes.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JComboBox;

final class FixedWidthComboBox extends JComboBox {

    FixedWidthComboBox(SignPdfDialog owner, Object[] items) {
        super(items);
    }

    public final Dimension getPreferredSize() {
        Dimension d = new Dimension(80, super.getPreferredSize().height);
        return d;
    }

}
