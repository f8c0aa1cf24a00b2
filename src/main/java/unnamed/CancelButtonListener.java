package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Closes the dialog and sets dismissed, so callers can tell Cancel from OK. The password field is
 * not cleared.
 */
final class CancelButtonListener implements ActionListener {

    private JButton cancelButton;

    private PasswordDialog panel;

    CancelButtonListener(PasswordDialog panel, JButton cancelButton) {
        this.panel = panel;
        this.cancelButton = cancelButton;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            panel.setVisible(false);
            panel.dismissed = true;
            panel.dispose();
        }
    }
}
