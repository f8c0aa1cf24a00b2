package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * With an empty password field, OK does nothing and the dialog stays open. Otherwise it closes
 * with dismissed left false.
 */
final class OkButtonListener implements ActionListener {

    private JButton okButton;

    private PasswordDialog panel;

    OkButtonListener(PasswordDialog panel, JButton okButton) {
        this.panel = panel;
        this.okButton = okButton;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            if (panel.passwordField.getPassword().length > 0) {
                panel.setVisible(false);
                panel.dispose();
            }
        }
    }
}
