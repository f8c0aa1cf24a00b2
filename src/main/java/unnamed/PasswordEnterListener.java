/*
 * Pressing Enter in the password field acts like OK. With at least one character typed, the dialog
 * is hidden and disposed without setting dismissed; an empty field keeps it open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasswordEnterListener implements ActionListener {

    private PasswordDialog dialog;

    PasswordEnterListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == dialog.passwordField) {
            if (dialog.passwordField.getPassword().length > 0) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        }
    }
}
