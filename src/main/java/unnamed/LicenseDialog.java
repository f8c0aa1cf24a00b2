/*
 * Modal license-entry dialog with no owner, for a licensee email and a license key. The content
 * pane has a red warning at the top when the given LicenseInfo status is INVALID, and a grid form
 * in its centre. The three buttons and the Escape and Enter keys hand off to Runnable tasks that
 * share this dialog's package-private fields. ValidateTask reads the text fields and manager and
 * sets accepted; CancelTask and EscapeKeyAction set cancelled. Once setVisible(true) returns, the
 * caller reads isAccepted and isCancelled.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class LicenseDialog extends JDialog implements ActionListener {
    
    /**
     * Set to true only by ValidateTask after a valid key; closing the window through its frame
     * leaves both flags false.
     */
    boolean accepted = false;
    
    boolean cancelled = false;
    
    LicenseManager manager;
    
    private JButton okButton;
    
    private JButton cancelButton;
    
    private JButton buyButton;
    
    JTextField emailField;
    
    JTextField keyField;
    
    private JLabel messageLabel;
    
    private JLabel emailLabel;
    
    private JLabel keyLabel;
    
    private GridBagConstraints layoutConstraints;

    
    public LicenseDialog(LicenseManager manager, String title, String message, String[] buttonLabels, LicenseInfo info) {
        // Modal, so setVisible(true) blocks the caller until a task hides the dialog.
        super((Frame)null, true);
        this.manager = manager;
        setTitle(title);
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        
        // if the stored license data is invalid, show a message to that effect
        if (LicenseStatus.INVALID.equals(info.status))
            showWrongLicenseMessage(contentPanel);
        
        // Built after the optional warning; the warning goes to NORTH and this form to CENTER, so
        // the order of the two adds doesn't change the layout.
        JPanel dataPanel = createLicenseDataPanel(message, info, buttonLabels);
        
        contentPanel.add(dataPanel, BorderLayout.CENTER);
        
        this.setContentPane(contentPanel);
        this.setResizable(false);
        // Pack first so the dialog has its final size; centring with a null reference uses that
        // size to place it mid-screen.
        this.pack();
        this.setLocationRelativeTo(null);
    }
    
    private JPanel createLicenseDataPanel(String message, LicenseInfo info, String[] buttonLabels) {
        String email = info.email;
        String key = info.key;
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new GridBagLayout());
        
        messageLabel = new JLabel(message);
        emailLabel = new JLabel(Messages.getString("digiSigner.dialog.licenseData.licenseeEmail.label"));
        // Thirty-five columns sets the preferred width that pack sizes the dialog to.
        emailField = new JTextField(35);
        if (email != null)
            emailField.setText(email);
        keyLabel = new JLabel(Messages.getString("digiSigner.dialog.licenseData.licenseKey.label"));
        keyField = new JTextField(35);
        if (key != null)
            keyField.setText(key);
        
        // One constraints object is reused for every cell; GridBagLayout copies the values on each
        // add, so changing them between adds only affects later components.
        layoutConstraints = new GridBagConstraints();
        layoutConstraints.weightx = 1;
        layoutConstraints.insets = new Insets(10, 15, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.NONE;
        
        // Message spans both columns of row 0.
        addToGrid(contentPane, messageLabel, 0, 0, 2, 1);
        
        layoutConstraints.weightx = 0;
        layoutConstraints.insets = new Insets(0, 15, 10, 10);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.NONE;
        // Labels sit in column 0 with no weight; the fields in column 1 take weight 1 and fill
        // horizontally, so any extra width goes to the fields.
        addToGrid(contentPane, emailLabel, 0, 1, 1, 1);
        layoutConstraints.weightx = 1;
        layoutConstraints.insets = new Insets(0, 0, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        addToGrid(contentPane, emailField, 1, 1, 1, 1);
        
        layoutConstraints.weightx = 0;
        layoutConstraints.insets = new Insets(0, 15, 10, 10);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.NONE;
        addToGrid(contentPane, keyLabel, 0, 2, 1, 1);
        layoutConstraints.weightx = 1;
        layoutConstraints.insets = new Insets(0, 0, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        addToGrid(contentPane, keyField, 1, 2, 1, 1);
        
        // These settings apply to the button row added below, which fills both columns.
        layoutConstraints.weightx = 1;
        layoutConstraints.insets = new Insets(0, 15, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        // create lower buttons
        JPanel buttonPanel = new JPanel();
        // Left-aligned inside its parent.
        buttonPanel.setAlignmentX(0);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        // buttonLabels needs at least three entries; whatever their text, index 0 buys, 1
        // validates and 2 cancels, so the evaluation dialog's "activate" and "continue" labels
        // keep these actions.
        buyButton = new JButton(buttonLabels[0]);
        buyButton.addActionListener(this);
        okButton = new JButton(buttonLabels[1]);
        okButton.addActionListener(this);
        cancelButton = new JButton(buttonLabels[2]);
        cancelButton.addActionListener(this);
        buttonPanel.add(buyButton);
        // Glue keeps the buy button at the left and pushes OK and Cancel right, with a 5-pixel gap
        // between them.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);
        
        addToGrid(contentPane, buttonPanel, 0, 3, 2, 1);
        
        return contentPane;
    }
    
    public final boolean isAccepted() {
        return accepted;
    }
    
    public final boolean isCancelled() {
        return cancelled;
    }
    
    public final void actionPerformed(ActionEvent ae) {
        // Buttons are matched by identity against the three fields.
        Object source = ae.getSource();
        if (source == null)
            return;
        
        try {
            if (source == okButton) {
                // Each task is queued to run after this event; the catch covers only this
                // dispatch, and exceptions inside a task surface later on the event thread.
                SwingUtilities.invokeLater(new ValidateTask(this));

            } else if (source == buyButton) {
                SwingUtilities.invokeLater(new BuyLicenseTask(this));

            } else if (source == cancelButton) {                
                SwingUtilities.invokeLater(new CancelTask(this));
            }
        } catch (Exception ex) {
            // Passes the exception's message as the single message argument.
            ErrorReporter.reportWithOption(ex, null, true, "digiSigner.dialog.error.exception.msg", new String[] { ex.getMessage() });
        }
    }
    
    /**
     * The JDialog constructor calls this before this class's fields are initialised; the actions
     * only keep the dialog reference and read its fields when a key is pressed.
     */
    protected final JRootPane createRootPane() {
        JRootPane rootPane = new JRootPane();
        rootPane.registerKeyboardAction(new EscapeKeyAction(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(new EnterKeyAction(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }
    
    private void addToGrid(JPanel panel, Component component, int gridX, int gridY, int columns, int rows) {
        // Writes cell position and column span onto the shared constraints, then adds; the height
        // is always one row.
        layoutConstraints.gridx = gridX;
        layoutConstraints.gridy = gridY;
        layoutConstraints.gridwidth = columns;
        layoutConstraints.gridheight = 1;
        panel.add(component, layoutConstraints);
    }

    /**
     * Called from the constructor before packing, and by ValidateTask after a rejected key while
     * the dialog is showing.
     */
    final void showWrongLicenseMessage(Container contentPane) {
        JPanel infoPanel = new JPanel(new BorderLayout());
        JLabel wrongLicenseDataMessageLabel = new JLabel(Messages.getString("digiSigner.dialog.licenseData.wrongLicenseData.msg"));
        wrongLicenseDataMessageLabel.setForeground(Color.RED);
        Font f = wrongLicenseDataMessageLabel.getFont();
        // XOR toggles bold: a plain style (0) becomes bold (1), and an already bold font turns
        // plain.
        wrongLicenseDataMessageLabel.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
        infoPanel.add(wrongLicenseDataMessageLabel, BorderLayout.BEFORE_LINE_BEGINS);
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 15));
        contentPane.add(infoPanel, BorderLayout.NORTH);
        // Re-pack so the dialog grows to fit the new row, since the user cannot resize it.
        this.pack();
    }
    
}
