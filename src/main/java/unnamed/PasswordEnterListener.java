package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the password field acts like OK: it is ignored when the field is empty, otherwise it
 * closes without setting dismissed.
 */
final class PasswordEnterListener implements ActionListener {

    private PasswordDialog panel;

    PasswordEnterListener(PasswordDialog panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == panel.passwordField) {
            if (panel.passwordField.getPassword().length > 0) {
                panel.setVisible(false);
                panel.dispose();
            }
        }
    }
}
