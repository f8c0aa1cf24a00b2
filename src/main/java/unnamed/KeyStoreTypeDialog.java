/*
 * Lets the user pick one kind of key store from the given list in a modal dialog; the caller
 * checks dismissed and then reads getSelectedType once the dialog has closed. The constructor adds
 * one radio button per type, in list order, to a single button group. actionPerformed closes the
 * dialog for either button. The types and typeButtons lists share indexes, and getSelectedType
 * depends on that.
 */
package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal choice of the kind of key store to add. Only OK closes it with dismissed false; Cancel,
 * Escape and the close box leave dismissed set.
 */
public final class KeyStoreTypeDialog extends BaseDialog implements ActionListener {
	private List types;
	private List typeButtons = new ArrayList();
	private JButton okButton;

	/**
	 * @param parent the parent frame
	 * @param types the UserKeyStoreTypeEnum values offered
	 */
	public KeyStoreTypeDialog(JFrame parent, List types) {
		super(parent, true);
		this.types = types;
		// Starts as true so that any close not passing through actionPerformed with OK counts as
		// cancelled.
		dismissed = true;
		setTitle(Messages.getString("digiSigner.dialog.keyStoreType.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel choicePanel = new JPanel(new GridLayout(0, 1));
		choicePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 3, 10));
		choicePanel.add(new JLabel(Messages.getString("digiSigner.dialog.keyStoreType.msg")));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < types.size(); i++) {
			UserKeyStoreTypeEnum type = (UserKeyStoreTypeEnum) types.get(i);
			JRadioButton button = new JRadioButton(
					Messages.getString("digiSigner.dialog.keyStoreType." + type.name() + ".label"));
			// Preselecting index 0 means a non-empty list always has a selection. With an empty
			// list there are no buttons, and getSelectedType returns null.
			button.setSelected(i == 0);
			group.add(button);
			typeButtons.add(button);
			choicePanel.add(button);
		}

		okButton = new JButton(Messages.getString("digiSigner.button.ok.label"));
		okButton.setMnemonic(Messages.getString("digiSigner.button.ok.mnemonic").charAt(0));
		okButton.addActionListener(this);
		JButton cancelButton = new JButton(Messages.getString("digiSigner.button.cancel.label"));
		cancelButton.setMnemonic(Messages.getString("digiSigner.button.cancel.mnemonic").charAt(0));
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		getContentPane().add(choicePanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Any source other than OK, which here is only Cancel, leaves the dialog marked dismissed.
		dismissed = e.getSource() != okButton;
		setVisible(false);
		dispose();
	}

	/**
	 * Gets the chosen kind of key store.
	 *
	 * @return the selected UserKeyStoreTypeEnum
	 */
	public final UserKeyStoreTypeEnum getSelectedType() {
		// Index i of typeButtons matches index i of types because the constructor filled both in
		// the same loop.
		for (int i = 0; i < typeButtons.size(); i++) {
			if (((JRadioButton) typeButtons.get(i)).isSelected()) {
				return (UserKeyStoreTypeEnum) types.get(i);
			}
		}
		return null;
	}
}
