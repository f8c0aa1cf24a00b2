/*
 * Combo box action listener that enables the owner dialog's edit and delete buttons unless the
 * first entry is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class SelectionEnablerListener implements ActionListener {

    private SignPdfDialog owner;

    SelectionEnablerListener(SignPdfDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent arg0) {
        JComboBox combo = (JComboBox)arg0.getSource();
        int value = combo.getSelectedIndex();
        // Index 0 disables both buttons, while an empty selection gives -1 and leaves them
        // enabled.
        boolean disable = value == 0;
        // Null checks let the listener fire before either button has been created.
        if (owner.editButton != null) {
            owner.editButton.setEnabled(!disable);
        }
        if (owner.deleteButton != null) {
            owner.deleteButton.setEnabled(!disable);
        }
    }
}
