/*
 * Caption label whose preferred width is always 150 pixels while keeping its natural height, so
 * caption columns line up across sections.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JLabel;

final class FixedWidthLabel extends JLabel {

    FixedWidthLabel(CertificateDialog container, String caption) {
        super(caption);
    }

    /**
     * {@inheritDoc}
     */
    public final Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.setSize(150, d.height);
        return d;
    }
}
