/*
 * Panel whose maximum height equals its preferred height, so a vertical BoxLayout widens it but
 * never stretches it taller.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

final class GraphicPanel extends JPanel {
    GraphicPanel(SignatureAppearanceDialog appearanceDialog) {
    }

    @Override
    public final Dimension getMaximumSize() {
        return new Dimension(super.getMaximumSize().width, this
                .getPreferredSize().height);
    }
}
