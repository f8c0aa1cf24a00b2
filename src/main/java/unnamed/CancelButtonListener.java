/*
 * Handles the Cancel button of a PasswordDialog: it hides and disposes the dialog and marks it
 * dismissed, so the caller's isDismissed check can tell a cancel apart from an accepted password.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class CancelButtonListener implements ActionListener {

    private JButton cancelButton;

    private PasswordDialog dialog;

    CancelButtonListener(PasswordDialog dialog, JButton cancelButton) {
        this.dialog = dialog;
        this.cancelButton = cancelButton;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            dialog.setVisible(false);
            dialog.dismissed = true;
            dialog.dispose();
        }
    }
}
