package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal message dialog with an OK button and, when a report URI exists, a button that opens a mail
 * to it.
 */
public final class ErrorReportDialog extends JDialog
        implements PropertyChangeListener {

    private URI reportUri;

    private JOptionPane optionPane;

    private String okLabel;

    private String sendReportLabel;

    /**
     * The three constructors differ only in owner type. The labels must be set before setupDialog,
     * which builds the buttons from them.
     */
    public ErrorReportDialog(Frame owner, String title, String text, URI uri) {
        super(owner);
        okLabel = Messages.getString("digiSigner.button.ok.label");
        sendReportLabel = Messages.getString("digiSigner.dialog.message.button.sendReport.label");
        setupDialog(owner, title, text, uri);
    }

    /**
     * Creates a modal message dialog. A send report button is added when an error reporting uri is given.
     *
     * @param owner  owner of this dialog
     * @param title  dialog title
     * @param text   dialog text
     * @param uri error reporting uri
     */
    public ErrorReportDialog(Dialog owner, String title, String text, URI uri) {
        super(owner);
        okLabel = Messages.getString("digiSigner.button.ok.label");
        sendReportLabel = Messages.getString("digiSigner.dialog.message.button.sendReport.label");
        setupDialog(owner, title, text, uri);
    }

    public ErrorReportDialog(Window owner, String title, String text, URI uri) {
        super(owner);
        okLabel = Messages.getString("digiSigner.button.ok.label");
        sendReportLabel = Messages.getString("digiSigner.dialog.message.button.sendReport.label");
        setupDialog(owner, title, text, uri);
    }

    private void setupDialog(Component owner, String title, String text, URI uri) {

        // Error reporting URL
        this.reportUri = uri;

        // set title and modal properties
        setModal(true);
        setTitle(title);

        Object[] options;
        // The custom options replace the buttons YES_NO_OPTION would give, and the first option is
        // the default.
        if (uri != null) {
            options = new Object[]{okLabel, sendReportLabel};
        } else {
            // Without a URI only OK is shown, padded with five spaces on each side. That label
            // never equals sendReportLabel, so pressing it closes the dialog.
            String space = "     ";
            options = new Object[]{space + okLabel + space};
        }

        // Option pane showing the text with the buttons.
        optionPane = new JOptionPane(
                text,
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                options,
                options[0]);

        //Make this dialog display it.
        setContentPane(optionPane);

        // Listen for button presses.
        optionPane.addPropertyChangeListener(this);

        // pack runs before setLocationRelativeTo so the centring uses the final size.
        pack();

        setLocationRelativeTo(owner);
        setResizable(false);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        if (e.getSource() == optionPane
                && "value".equals(prop)) {

            Object value = optionPane.getValue();
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                //ignore reset
                return;
            }

            //Reset the JOptionPane's value.
            //If you don't do this, then if the user
            //presses the same button next time, no
            //property change event will be fired.
            optionPane.setValue(
                    JOptionPane.UNINITIALIZED_VALUE);

            // Send report keeps the dialog open, so the user can still press OK afterwards. Any
            // other button closes it.
            if (sendReportLabel.equals(value)) {
                LinkOpener.mailTo(reportUri);
            } else {
                //we're done; dispose
                this.setVisible(false);
                this.dispose();
            }
        }
    }
}
