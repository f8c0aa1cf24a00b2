/*
 * Collects a token name and the path of its PKCS#11 library in a modal dialog. Browse fills the
 * path field from a file chooser and keeps the dialog open. OK closes the dialog only when both
 * fields are filled; otherwise it shows an error and stays open. Cancel closes it with dismissed
 * still true. After a close with dismissed false, the caller reads the trimmed values through the
 * two getters.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal input of a token name and of the PKCS#11 library that gives access to the token. OK closes
 * it only when both are given, with dismissed false; Cancel, Escape and the close box leave
 * dismissed set.
 */
public final class TokenSelectionDialog extends BaseDialog implements ActionListener {
	private JTextField tokenNameField = new JTextField(25);
	private JTextField libraryFileField = new JTextField(25);
	private JButton browseButton;
	private JButton okButton;

	public TokenSelectionDialog(JFrame parent) {
		super(parent, true);
		// Starts as true, so only the OK path in actionPerformed can mark the input as accepted.
		dismissed = true;
		setTitle(Messages.getString("digiSigner.dialog.tokenSelection.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		browseButton = new JButton(Messages.getString("digiSigner.dialog.tokenSelection.button.browse.label"));
		browseButton.addActionListener(this);
		okButton = new JButton(Messages.getString("digiSigner.button.ok.label"));
		okButton.setMnemonic(Messages.getString("digiSigner.button.ok.mnemonic").charAt(0));
		okButton.addActionListener(this);
		JButton cancelButton = new JButton(Messages.getString("digiSigner.button.cancel.label"));
		cancelButton.setMnemonic(Messages.getString("digiSigner.button.cancel.mnemonic").charAt(0));
		cancelButton.addActionListener(this);

		JPanel inputPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Row 0 holds a label and the name field; row 1 holds a label, the library field and
		// Browse. Only the fields get weightx 1 and horizontal fill, so extra width goes to them.
		// The constraints object is reused, so fill and weightx are reset before each add.
		c.insets = new Insets(10, 10, 3, 5);
		c.anchor = GridBagConstraints.LINE_START;
		inputPanel.add(new JLabel(Messages.getString("digiSigner.dialog.tokenSelection.tokenName.label")), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		inputPanel.add(tokenNameField, c);
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		inputPanel.add(new JLabel(Messages.getString("digiSigner.dialog.tokenSelection.libraryFile.label")), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		inputPanel.add(libraryFileField, c);
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Browse has no left gap, which places it beside the library field, and takes the right
		// margin.
		c.insets = new Insets(10, 0, 3, 10);
		inputPanel.add(browseButton, c);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(inputPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == browseButton) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle(Messages.getString("digiSigner.dialog.tokenSelection.libraryFile.title"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				libraryFileField.setText(chooser.getSelectedFile().getAbsolutePath());
			}
			// Returning here keeps the dialog open with the chosen path filled in.
			return;
		}
		if (e.getSource() == okButton) {
			// Both fields are checked on OK; a blank one shows an error and returns without
			// closing, so dismissed stays true.
			if (UserKeyStoreInfo.isBlank(tokenNameField.getText())
					|| UserKeyStoreInfo.isBlank(libraryFileField.getText())) {
				Messages.showMessage(this, "digiSigner.dialog.error.title",
						"digiSigner.dialog.tokenSelection.notEnteredError.msg");
				return;
			}
			// Only reached for OK with both fields filled; Cancel falls through to close with
			// dismissed still true.
			dismissed = false;
		}
		setVisible(false);
		dispose();
	}

	public final String getTokenName() {
		// Trimmed so that surrounding spaces do not become part of the name.
		return tokenNameField.getText().trim();
	}

	public final File getLibraryFile() {
		// Builds a new File from the trimmed text on every call; nothing here checks that the file
		// exists.
		return new File(libraryFileField.getText().trim());
	}
}
