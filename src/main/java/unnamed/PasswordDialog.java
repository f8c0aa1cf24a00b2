package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal password prompt. OK or Enter closes it only when a password was typed, leaving dismissed
 * false. Cancel, Escape or the close box set dismissed.
 */
public final class PasswordDialog extends BaseDialog implements WindowListener {

    /**
     * Package-visible so the OK and Enter listeners can read it.
     */
    JPasswordField passwordField;
    private GridBagConstraints layoutConstraints;

    public PasswordDialog(JFrame parent,
                          String title, String warningMessage) {
        super(parent, true);
        setTitle(title);

        JButton okButton = new JButton(
                Messages.getString("digiSigner.button.ok.label"));
        okButton.setMnemonic(
                Messages.getString("digiSigner.button.ok.mnemonic").charAt(0));
        okButton.addActionListener(new OkButtonListener(this, okButton));

        JButton cancelButton = new JButton(
                Messages.getString("digiSigner.button.cancel.label"));
        cancelButton.setMnemonic(
                Messages.getString("digiSigner.button.cancel.mnemonic").charAt(0));
        cancelButton.addActionListener(new CancelButtonListener(this, cancelButton));

        passwordField = new JPasswordField(20);
        passwordField.addActionListener(new PasswordEnterListener(this));

        JLabel warningMessageLabel = new JLabel(warningMessage);
        JLabel passwordLabel = new JLabel(Messages.getString(
                "digiSigner.dialog.password.password.label"));

        JPanel userInputPanel = new JPanel();
        userInputPanel.setLayout(new GridBagLayout());
        getContentPane().add(userInputPanel);

        // The same constraints object is reused for every component, so each block sets every
        // field it relies on. weighty stays 1.0 for all rows.
        this.layoutConstraints = new GridBagConstraints();

        // add warning message
        this.layoutConstraints.weighty = 1.0;
        this.layoutConstraints.weightx = 1.0;
        this.layoutConstraints.insets = new Insets(10, 10, 3, 10);
        this.layoutConstraints.anchor = GridBagConstraints.LINE_START;
        this.layoutConstraints.fill = GridBagConstraints.NONE;
        // Grid: row 0 holds the warning across three columns. Row 1 holds the label, then the
        // field across two columns. Row 2 holds OK in column 1 and Cancel in column 2.
        addToLayout(userInputPanel, warningMessageLabel,
                0, 0,   // x/y
                3, 1);  // width, height

        // add passwordLabel
        this.layoutConstraints.weightx = 0;
        this.layoutConstraints.insets = new Insets(3, 10, 3, 10);
        this.layoutConstraints.anchor = GridBagConstraints.LINE_START;
        this.layoutConstraints.fill = GridBagConstraints.NONE;
        addToLayout(userInputPanel, passwordLabel,
                0, 1,   // x/y
                1, 1);  // width, height

        // add password field.
        this.layoutConstraints.weightx = 1;
        this.layoutConstraints.insets = new Insets(3, 0, 3, 10);
        this.layoutConstraints.anchor = GridBagConstraints.LINE_START;
        this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        addToLayout(userInputPanel, passwordField,
                1, 1,   // x/y
                2, 1);  // width, height

        // add OK Button
        this.layoutConstraints.weightx = 1;
        this.layoutConstraints.insets = new Insets(3, 0, 10, 10);
        this.layoutConstraints.anchor = GridBagConstraints.LAST_LINE_END;
        this.layoutConstraints.fill = GridBagConstraints.NONE;
        addToLayout(userInputPanel, okButton,
                1, 2,   // x/y
                1, 1);  // width, height

        // add Cancel button
        this.layoutConstraints.weightx = 0;
        this.layoutConstraints.insets = new Insets(3, 0, 10, 10);
        this.layoutConstraints.anchor = GridBagConstraints.LAST_LINE_END;
        this.layoutConstraints.fill = GridBagConstraints.NONE;
        addToLayout(userInputPanel, cancelButton,
                2, 2,   // x/y
                1, 1);  // width, height

        // pack runs before setLocationRelativeTo so the dialog is centred on the parent at its
        // final size.
        pack();
        setLocationRelativeTo(parent);
        setResizable(false);
        // The dialog listens to itself so that closing from the window frame counts as a cancel.
        this.addWindowListener(this);

    }

    public final String getPassword() {
        // Returns an empty string if nothing was typed. After Cancel it still returns whatever is
        // in the field, so check isDismissed first.
        return new String(passwordField.getPassword());
    }

    private void addToLayout(JPanel panel, Component component,
                             int x, int y,
                             int w, int h) {
        this.layoutConstraints.gridx = x;
        this.layoutConstraints.gridy = y;
        this.layoutConstraints.gridwidth = w;
        this.layoutConstraints.gridheight = h;
        panel.add(component, this.layoutConstraints);
    }

    /**
     * Invoked the first time a window is made visible.
     */
    @Override
    public final void windowOpened(WindowEvent e) {
    }

    /**
     * Invoked when the user attempts to close the window
     * from the window's system menu.  If the program does not
     * explicitly hide or dispose the window while processing
     * this event, the window close operation will be cancelled.
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        // The close box counts as a cancel, matching CancelButtonListener.
        setVisible(false);
        dismissed = true;
        dispose();
    }

    /**
     * Invoked when a window has been closed as the result
     * of calling dispose on the window.
     */
    @Override
    public final void windowClosed(WindowEvent e) {
    }

    /**
     * Invoked when a window is iconified.
     */
    @Override
    public final void windowIconified(WindowEvent e) {
    }

    /**
     * Invoked when a window is de-iconified.
     */
    @Override
    public final void windowDeiconified(WindowEvent e) {
    }

    /**
     * Invoked when a window is activated.
     */
    @Override
    public final void windowActivated(WindowEvent e) {
    }

    /**
     * Invoked when a window is de-activated.
     */
    @Override
    public final void windowDeactivated(WindowEvent e) {
    }
}
