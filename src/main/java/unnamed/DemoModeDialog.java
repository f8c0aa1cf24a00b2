/*
 * Shows a message with a "skip this dialog" checkbox and three buttons (buy license, continue in
 * demo mode, cancel) and records which choice closed it. Continue sets continuedInDemoMode and
 * closes the dialog. Cancel sets the base dialog's dismissed flag and closes it. Buy license calls
 * LinkOpener.openBuyLicensePage and leaves the dialog open. Callers show the dialog, then read
 * isDemoContinued and isSkipDialogChecked.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class DemoModeDialog extends BaseDialog implements ActionListener {
    private JButton continueButton;
    private JButton cancelButton;
    private JButton buyLicenseButton;

    private JCheckBox skipDialogCheckBox;

    /**
     * Stays false unless the continue button closed the dialog, so cancelling or closing the
     * window reads as "not continued".
     */
    boolean continuedInDemoMode = false;

    /**
     * Lays out a vertical column: the message, a 10 px gap, the checkbox, another 10 px gap, then
     * the button row, all inside a 15 px empty border.
     */
    public DemoModeDialog(Dialog owner, String message) {
        super(owner, true);

        setTitle(Messages.getString("digiSigner.dialog.demoMode.title"));

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
        contentPanel.setAlignmentX(0);

        JLabel messageLabel = new JLabel(message);
        contentPanel.add(messageLabel);
        contentPanel.add(Box.createVerticalStrut(10));

        skipDialogCheckBox = new JCheckBox(Messages.getString("digiSigner.dialog.demoMode.skipDialog.label"));
        contentPanel.add(skipDialogCheckBox);
        contentPanel.add(Box.createVerticalStrut(10));

        JPanel buttonsPanel = new JPanel();
        // The JLabel and JCheckBox above already have an X alignment of 0. Setting 0 here keeps
        // the button row's left edge in line with them in the page-axis BoxLayout.
        buttonsPanel.setAlignmentX(0);
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));

        buyLicenseButton = new JButton(Messages.getString("digiSigner.button.buyLicense.label"));
        buyLicenseButton.addActionListener(this);

        continueButton = new JButton(Messages.getString("digiSigner.dialog.demoMode.button.continueInDemoMode.label"));
        continueButton.addActionListener(this);

        cancelButton = new JButton(Messages.getString("digiSigner.button.cancel.label"));
        cancelButton.addActionListener(this);

        buttonsPanel.add(buyLicenseButton);
        // The glue takes up the spare width, which pushes continue and cancel to the right edge
        // and leaves buy license on the left. The 5 px strut separates the two right-hand buttons.
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(continueButton);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(cancelButton);

        contentPanel.add(buttonsPanel);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        setContentPane(contentPanel);
        setResizable(false);
        pack();
        // Runs after pack, so the dialog is centred on the owner using its final packed size.
        setLocationRelativeTo(owner);
    }

    public final boolean isSkipDialogChecked() {
        if (skipDialogCheckBox == null) {
            return false;
        }
        return skipDialogCheckBox.isSelected();
    }

    public final boolean isDemoContinued() {
        return continuedInDemoMode;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Each branch only queues its work with invokeLater. The catch below therefore covers the
        // scheduling, not exceptions thrown later inside the queued runnables.
        Object source = event.getSource();
        if (source == null) {
            return;
        }

        try {
            if (source == continueButton) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        // The flag is set before the dialog hides in the same runnable. Code that
                        // resumes once the dialog is hidden therefore already sees true.
                        continuedInDemoMode = true;
                        setVisible(false);
                        dispose();
                    }
                });
            } else if (source == buyLicenseButton) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        LinkOpener.openBuyLicensePage();
                    }
                });
            } else if (source == cancelButton) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        // dismissed is the base dialog's flag; continuedInDemoMode stays false,
                        // which is what the caller checks.
                        dismissed = true;
                        setVisible(false);
                        dispose();
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.reportWithOption(e, null, true,
                    "digiSigner.dialog.error.exception.msg", new String[]{e.getMessage()});
        }
    }
}
