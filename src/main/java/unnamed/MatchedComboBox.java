/*
 * Combo box that always reports the preferred size of the owner dialog's certificationCombo, so
 * both get the same width and height; that field must be set before layout.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JComboBox;

final class MatchedComboBox extends JComboBox {

    private SignPdfDialog owner;

    MatchedComboBox(SignPdfDialog owner, Object[] items) {
        super(items);
        this.owner = owner;
    }

    public final Dimension getPreferredSize() {
        return owner.certificationCombo.getPreferredSize();
    }

}
