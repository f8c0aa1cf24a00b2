/*
 * Builds the modal dialog where the user enters subject fields, validity, key size, and a key
 * store file and password for a new certificate, and turns that input into a SigningParameters
 * request. The constructor lays out two bordered grid panels and a right-aligned button row. The
 * Generate and Cancel buttons go to the AppContext, which registers itself as their listener, so
 * the dialog handles neither click. AppContext reads getCertificateRequest when Generate is
 * pressed and then disposes the dialog. The key store path is written only by
 * KeyStoreFileChooserListener.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class CertificateGenerationDialog 
	extends BaseDialog 
{
	// Controller
	AppContext controller;
	
	// Text fieldy
	private JTextField commonNameField;
	private JTextField emailField;
	private JTextField organizationalUnitField;
	private JTextField organizationField;
	private JTextField localityField;
	private JTextField stateField;
	private JTextField countryField;
	
	// Comboboxy.
	private JComboBox validityComboBox;
	/**
	 * Package-private because ValidityComboBox reads this box's preferred size to size itself.
	 */
	JComboBox keySizeComboBox;
	/**
	 * Package-private so KeyStoreFileChooserListener can write the chosen path into it.
	 */
	JTextField keyStoreFileField;
	private JPasswordField keyStorePasswordField;

	// Konštruktor.
	public CertificateGenerationDialog(Dialog parentDialog,	AppContext controller) {
		
		// Modálny dialóg.
		super(parentDialog, true);
		
		// Nastavenie Controllera
		this.controller = controller;
		
		setTitle(Messages.getString("digiSigner.dialog.certificateGeneration.title"));

		// Hlavný panel.
		JPanel parentPanel = new JPanel();
		
		// Nastavenie layoutu... po y.
		parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.PAGE_AXIS));
		// Zarovnanie na ľavú stranu.
		parentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Vertikálna medzera.
		parentPanel.add(Box.createVerticalStrut(10));

		// Panel s údajmi certifikátu.
		JPanel certificateFieldsPanel = new JPanel();
		
		// Nastav layout.
		certificateFieldsPanel.setLayout(new GridBagLayout());
		// Zarovnanie na ľavu stranu.
		certificateFieldsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// One constraints object is reused for every cell of the first panel. addTextField and
		// addComponent rewrite weight, fill, insets, position and width each time, so only anchor
		// LINE_START carries over unchanged to all cells.
		GridBagConstraints gbc;
		(gbc = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
		
		// The subject fields take grid rows 0 to 6 in this order. The validity and key size rows
		// continue at 7 and 8, so inserting a field means renumbering the rows after it.
		this.commonNameField = addTextField(certificateFieldsPanel, Messages
				.getString("digiSigner.dialog.certificateGeneration.certFieldCN.label"), 0, gbc);

		this.emailField = addTextField(certificateFieldsPanel, Messages
				.getString("digiSigner.dialog.certificateGeneration.certFieldEmail.label"), 1, gbc);

		this.organizationalUnitField = addTextField(certificateFieldsPanel, Messages
				.getString("digiSigner.dialog.certificateGeneration.certFieldOU.label"), 2, gbc);

		this.organizationField = addTextField(certificateFieldsPanel, Messages
				.getString("digiSigner.dialog.certificateGeneration.certFieldO.label"), 3, gbc);

		this.localityField = addTextField(certificateFieldsPanel, Messages
				.getString("digiSigner.dialog.certificateGeneration.certFieldL.label"), 4, gbc);

		this.stateField = addTextField(certificateFieldsPanel, Messages
				.getString("digiSigner.dialog.certificateGeneration.certFieldST.label"), 5, gbc);

		this.countryField = addTextField(certificateFieldsPanel, Messages
				.getString("digiSigner.dialog.certificateGeneration.certFieldC.label"), 6, gbc);

		// Validity Combobox.
		final JLabel validityLabel = new JLabel(
				Messages.getString("digiSigner.dialog.certificateGeneration.validity.label"));
		
		// Key Size Combobox.
		JLabel keySizeLabel = new JLabel(
				Messages.getString("digiSigner.dialog.certificateGeneration.keySize.label"));
		// getCertificateRequest turns the selected index into 1024 shifted left by the index, so
		// these entries must stay in doubling order from 1024: index 2 gives 4096.
		this.keySizeComboBox = new JComboBox(new String[] { "1024 bits", "2048 bits", "4096 bits" });
		// Predvolene 2048 bitov.
		this.keySizeComboBox.setSelectedIndex(1);
		// getCertificateRequest adds the selected index plus one years, so the entries must stay
		// in one, two, three year order.
		final Object[] validityOptions = { Messages.getString("digiSigner.dialog.certificateGeneration.oneYear.label"),
				Messages.getString("digiSigner.dialog.certificateGeneration.twoYears.label"),
				Messages.getString("digiSigner.dialog.certificateGeneration.threeYears.label") };
		// Combobox platnosti preberá veľkosť od comboboxu veľkosti kľúča.
		this.validityComboBox = new ValidityComboBox(this, validityOptions);
		
		// Label cells do not take spare width (weight 0) and keep a 5-pixel gap to the control on
		// their right.
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 5);
		
		// Pridaj component.
		addComponent(certificateFieldsPanel, validityLabel, 0, 7, gbc);
		
		// The combo box gets the spare width but, with fill NONE, stays at its preferred size,
		// which ValidityComboBox takes from the key size box so both boxes match.
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 0);
		
		addComponent(certificateFieldsPanel, this.validityComboBox, 1, 7, gbc);
		
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 5);
		
		// Pridá keySizeLabel
		addComponent(certificateFieldsPanel, keySizeLabel, 0, 8, gbc);

		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 0);

		// Pridá sa keySizeComboBox
		addComponent(certificateFieldsPanel, this.keySizeComboBox, 1, 8, gbc);
			
		// Titulok panelu s údajmi certifikátu.
		String title = 
		Messages.getString("digiSigner.dialog.certificateGeneration.certData.label");
		
		// Borders!! Top: 0, Left 10, bottom: 2, right 10
		Border insideBorder = BorderFactory.createEmptyBorder(0, 10, 2, 10);
		
		// The border is built from the inside out: 0/10/2/10 empty padding inside an etched titled
		// frame, all wrapped in a 5/15/5/15 empty outer margin.
		Border etchedBorder = BorderFactory.createEtchedBorder(
		EtchedBorder.LOWERED); 
		TitledBorder titledBorder = 
		BorderFactory.createTitledBorder(etchedBorder, title);
			
		// Vonkajší okraj...
		Border outsideBorder = BorderFactory.createEmptyBorder(5, 15, 5, 15);
		// Nastav
		Border margin = BorderFactory.createCompoundBorder(titledBorder, insideBorder);
		// Spoj!!
		Border resultBorder = BorderFactory.createCompoundBorder(outsideBorder, margin);
		
		// Nastav okraj.
		certificateFieldsPanel.setBorder(resultBorder);
		// Pridaj
		parentPanel.add(certificateFieldsPanel);

		// Panel so súborom úložiska kľúčov.
		certificateFieldsPanel = new JPanel();
		// The variable now holds a new panel for the key store file and password, with fresh
		// constraints, so the anchor is set again below.
		certificateFieldsPanel.setLayout(new GridBagLayout());
		certificateFieldsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// súbor keyStoru
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.LINE_START;
		
		// Base row of this panel; the password row is placed at row + 1.
		int	row = 0;

		JLabel keyStoreFileLabel = new JLabel(
				Messages.getString("digiSigner.dialog.certificateGeneration.keyStoreFile.label"));

		// Key Store File field.
		this.keyStoreFileField = new JTextField(20);
		// Súbor sa vyberá iba tlačidlom.
		this.keyStoreFileField.setEnabled(false);
		
		// Choose Button
		JButton button = new JButton(
				Messages.getString("digiSigner.dialog.certificateGeneration.button.chooseKeyStoreFile.label"));
		// The listener asks the controller for a save file and writes its absolute path here. A
		// cancelled choice leaves the field as it was.
		button.addActionListener(new KeyStoreFileChooserListener(
				this));

		// keyStore Pass
		JLabel keyStorePasswordLabel = new JLabel(
				Messages.getString("digiSigner.dialog.certificateGeneration.keyStorePassword.label"));

		this.keyStorePasswordField = new JPasswordField(20);
		
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 5);
		// Prida do panelu.
		addComponent(certificateFieldsPanel, keyStoreFileLabel, 0, row, gbc);
		
		gbc.weightx = 1;
		// Unlike the combo boxes above, the path and password fields stretch across their column
		// (fill HORIZONTAL).
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 8, 5);

		addComponent(certificateFieldsPanel, this.keyStoreFileField, 1, row, gbc);

		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 0);
		// The choose button sits in column 2 beside the path field; the password row leaves column
		// 2 empty.
		addComponent(certificateFieldsPanel, button, 2, row, gbc);

		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 5);
		addComponent(certificateFieldsPanel, keyStorePasswordLabel, 0, row+1, gbc);
	
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 8, 5);
		addComponent(certificateFieldsPanel, this.keyStorePasswordField,1, row+1, gbc);
		
		String keyStoreFileTitle = Messages
				.getString("digiSigner.dialog.certificateGeneration.certKeyStoreFile.label");


		insideBorder = BorderFactory.createEmptyBorder(0, 10, 2, 10);
		etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED); 

		titledBorder = BorderFactory.createTitledBorder(etchedBorder, keyStoreFileTitle);
		
		// The bottom margin is 15 here instead of 5, which spaces this panel from the button row
		// below.
		outsideBorder = BorderFactory.createEmptyBorder(5, 15, 15, 15);
		margin = BorderFactory.createCompoundBorder(titledBorder, insideBorder);
		resultBorder = BorderFactory.createCompoundBorder(outsideBorder, margin);
		
		certificateFieldsPanel.setBorder(resultBorder);
		
		// Opäť pridaj.
		parentPanel.add(certificateFieldsPanel);
		
		// Panel s tlačidlami.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		
		final String generateButtonLabel = Messages
		.getString("digiSigner.dialog.certificateGeneration.button.generate.label");
		
		// No listener is added here. setGenerateButton stores the button in AppContext and adds
		// AppContext as its ActionListener, whose actionPerformed validates the request and starts
		// generation.
		JButton generateButton = new JButton(generateButtonLabel);
		// Udalosti tlačidla spracúva controller.
		this.controller.setGenerateButton(generateButton);
		
		final String cancelButtonLabel = Messages.getString("digiSigner.button.cancel.label");
		
		// Registered the same way. AppContext hides and disposes this dialog when Cancel is
		// clicked.
		JButton cancelButton = new JButton(cancelButtonLabel);
		// aj tu..
		this.controller.setCancelButton(cancelButton);

		// Pridaj.
		buttonPanel.add(Box.createHorizontalGlue());
		// The glue added just before pushes Generate and Cancel to the right edge of the row.
		buttonPanel.add(generateButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton);
		
		// Nastav Empty Border.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
		parentPanel.add(buttonPanel);
			

		// Nastav content panel.
		setContentPane(parentPanel);

		// Veľkosť okna je pevná.
		setResizable(false);

		// Pack...
		pack();

		// Vycentruj voči rodičovskému dialógu.
		setLocationRelativeTo(parentDialog);
	}

	
	// Vráti parametre certifikátu zadané v dialógu.
	public final SigningParameters getCertificateRequest() {
		// To new Request.
		SigningParameters certRequest = new SigningParameters();
		// Set all parameters.
		certRequest.commonName = this.commonNameField.getText();
		certRequest.email = this.emailField.getText();
		certRequest.organizationalUnit = this.organizationalUnitField.getText();
		certRequest.organization = this.organizationField.getText();
		certRequest.locality = this.localityField.getText();
		certRequest.state = this.stateField.getText();
		certRequest.country = this.countryField.getText();
		int validityYears;
		// Index 0, 1 or 2 becomes 1, 2 or 3 years; for example, the second entry gives
		// validityYears 2.
		validityYears = this.validityComboBox.getSelectedIndex() + 1;
		Calendar c;
		// Both dates come from one Calendar, so validTo is exactly the chosen number of years
		// after validFrom. AppContext replaces validTo with one month from now in demo mode.
		certRequest.validFrom = (c = Calendar.getInstance()).getTime();
		c.add(Calendar.YEAR, validityYears);
		certRequest.validTo = c.getTime();
		// Index 0, 1, 2 -> 1024, 2048, 4096 bitov.
		certRequest.keySize = 1024 << this.keySizeComboBox.getSelectedIndex();
		// Empty unless the chooser listener has filled it. AppContext rejects a blank path before
		// generating.
		certRequest.keyStorePath = this.keyStoreFileField.getText();
		// The password is read as a char array. AppContext rejects an array of length zero.
		certRequest.keyStorePassword = this.keyStorePasswordField.getPassword();
		return certRequest;
	}

	/**
	 * Places a label in column 0 and a 20-column text field in column 1 of the given row,
	 * rewriting the shared constraints for each cell. The label keeps its size with a 5-pixel gap,
	 * and the field stretches with weight 1. The field is returned so the caller can read it
	 * later.
	 */
	private JTextField addTextField(final JPanel parent, final String labelText,
			final int row, final GridBagConstraints gbc) {
		
		JLabel label = new JLabel(labelText);
		JTextField textField = new JTextField(20);
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 8, 5);
		addComponent(parent, label, 0, row, gbc);
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 8, 0);
		addComponent(parent, textField, 1, row, gbc);
		return textField;
	}

	// Add Component...
	private static void addComponent(JPanel parent, Component component,
			int x, int y, GridBagConstraints gbc) {
		// Nastav integer pozície.
		gbc.gridx = x;
		// Only position and width are set here. Weight, fill and insets come from whatever the
		// caller left in gbc.
		gbc.gridy = y;
		// Nastav šírku gridu gridBagu.
		gbc.gridwidth = 1;
		// GridBagLayout stores a copy of the constraints, so the shared gbc can be changed for the
		// next cell without moving cells already added.
		parent.add(component, gbc);
	}
}
