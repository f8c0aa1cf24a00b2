/*
 * Panel whose maximum height is capped at its preferred height, so a size-honouring layout can
 * widen it but never stretch it taller.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

final class HeightMatchedFooterPanel extends JPanel {
    HeightMatchedFooterPanel(SignPdfDialog owner) {
    }

    public final Dimension getMaximumSize() {
        Dimension d = super.getMaximumSize();
        Dimension p = getPreferredSize();
        return new Dimension(d.width, p.height);
    }
}
