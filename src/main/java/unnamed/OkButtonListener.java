/*
 * Closes a PasswordDialog when its OK button fires with a non-empty password. dismissed is left
 * untouched, so isDismissed reads false and the caller can take the entered password. An empty
 * field leaves the dialog open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class OkButtonListener implements ActionListener {

    private JButton okButton;

    private PasswordDialog dialog;

    OkButtonListener(PasswordDialog dialog, JButton okButton) {
        this.dialog = dialog;
        this.okButton = okButton;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            if (dialog.passwordField.getPassword().length > 0) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        }
    }
}
