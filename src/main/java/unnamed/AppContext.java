package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.FileExtensionUtils;

/**
 * Listener for the open, generate and cancel buttons of the certificate dialog. Each branch posts
 * its work to the Swing event queue with invokeLater.
 */
public final class AppContext implements ActionListener {

	ApplicationSettings settings;
	
	LicenseManager license;
	
	SignPdfController signer;
	
	CertificateGenerationDialog certDialog;
	
	// Buttony
	private JButton openButton;
	private JButton generateButton;
	private JButton cancelButton;
	
	// Konstruktor
	public AppContext(SignPdfController signer) {
		
		this.settings 	= ApplicationSettings.getInstance();
		this.license 	= LicenseManager.getInstance();
		this.signer 	= signer;
	}
	
	// Action Listener
	public final void actionPerformed(ActionEvent event) {
		Object source;
		if ((source = event.getSource()) == null) {
			return;
		}
		try {
			// Tlačidlo na otvorenie dialógu generovania certifikátu.
			if (source == this.openButton) {
				SwingUtilities.invokeLater(new Runnable() {
					public final void run() {
						AppContext.this.certDialog = new CertificateGenerationDialog(signer.getDialog(), AppContext.this);
						// The dialog is modal, so this call blocks until Generate or Cancel hides
						// it. Both of those handlers read certDialog, which is assigned just
						// above.
						certDialog.setVisible(true);
					}
				});
			
			} else if (source == this.generateButton) {
				// Tlačidlo "Generate".
				SwingUtilities.invokeLater(new Runnable() {
					public final void run() {
						
						SigningParameters certRequest;
						certRequest = AppContext.this.certDialog.getCertificateRequest();

						// The checks follow the dialog in this order: name, country, key store
						// file, password.
						String validationError = null;
						// Validácia spoločného mena (name) 
						if (UserKeyStoreInfo.isBlank(certRequest.commonName)) {
							validationError = "digiSigner.dialog.certificateGeneration.commonNameNotEnteredError.msg";
						// Validácia kódu krajiny
						} else if (UserKeyStoreInfo.isBlank(certRequest.country)) {
							validationError = "digiSigner.dialog.certificateGeneration.countryCodeNotEnteredError.msg";
						// Validácia súboru úložiska kľúčov (KeyStore File)"
						} else if (UserKeyStoreInfo.isBlank(certRequest.keyStorePath)) {
							validationError = "digiSigner.dialog.certificateGeneration.keyStoreFileNotEnteredError.msg";
						// Validácia hesla pre prístup do úložiska kľúčov(KeyStore Password).
						} else if (certRequest.keyStorePassword.length == 0) {
							validationError = "digiSigner.dialog.certificateGeneration.keyStorePasswordNotEnteredError.msg";
						}

						boolean validationSucceeded = true;
						// Keď zlyhá validácia, zobraz chybovú správu.
						if (validationError != null) {
							Messages.showMessage(certDialog, "digiSigner.dialog.error.title", validationError);
							validationSucceeded = false;
						}
						
						// Trackuj či je aplikácia v demo móde.
						if (validationSucceeded) {
							boolean isDemoMode = false;
							
							// Podľa produktu urči, či ide o demo režim. Názov produktu je pevne "SIGNER".
							if ("SIGNER".equals("SIGNER")) {

								if (!license.isUsable()) {
									// Bez použiteľnej licencie beží demo režim.
									isDemoMode = true;
									
									// When the demo notice is suppressed, continuing is assumed.
									boolean isContinue = true;
									
									// Ak používateľ dialóg demo režimu nepotlačil, zobraz ho.
									if (!settings.isSkipCertDemoModeDialog()) {
										String message = Messages
												.getString("digiSigner.dialog.demoMode.certDemoMode.msg");
										DemoModeDialog td;
										(td = new DemoModeDialog(certDialog, message)).setVisible(true);

										if (td.isSkipDialogChecked()) {
											// The ticked box is kept in settings, so later
											// generations skip this notice.
											settings.setSkipCertDemoModeDialog(true);
										}
										isContinue = td.isDemoContinued();
									}

									// Declining returns before the dialog is closed, so the
									// entered values stay in place.
									if (!isContinue) {
										return;
									}
								}

							} else if ("KIT_DEMO".equals("SIGNER")) {
								// Keď je produkt ako Digisigner Demo Kit
								isDemoMode = true;

							} else if ("KIT_PROD".equals("SIGNER")) {
								// digisigner kit
								isDemoMode = false;

							} else {
								throw new ApplicationException("Unknown product name: SIGNER");
							}
							
							// V demo režime platí certifikát jeden mesiac.
							if (isDemoMode) {
								// This replaces the one to three years chosen in the dialog. A
								// demo certificate expires one calendar month from now.
								Calendar c;
								(c = Calendar.getInstance()).add(Calendar.MONTH, 1);
								Date date;
								certRequest.validTo = (date = c.getTime());
							}
							
							// Vypnutie Dialógu.
							certDialog.setVisible(false);
							// The dialog is disposed and the field cleared before the worker
							// starts. The next open then builds a fresh dialog, which registers
							// its own buttons.
							certDialog.dispose();
							certDialog = null;
							
							// Generovanie certifikátu s dialógom priebehu.
							CertificateGenerationWorker worker = new CertificateGenerationWorker(AppContext.this, certRequest);
							new TaskProgressDialog(signer.getDialog(), worker).start();
						}
					}
				});
				
			// Toto je Cancel button...
			} else if (source == this.cancelButton) {
				SwingUtilities.invokeLater(new Runnable() {
					public final void run() {
						certDialog.setVisible(false);
						certDialog.dispose();
						certDialog = null;
					}
				});
			}
		} catch (Exception e) {
			ErrorReporter.reportWithOption(e, this.signer.getDialog(), true,
					"digiSigner.dialog.error.exception.msg",
					new String[] {e.getMessage()});
		}
	}

	// Načíta úložisko kľúčov PKCS12 a aktualizuje dialóg.
	public final void loadKeyStore(String ksFile, char[] ksPassword) {
		// The key store takes the password as a String, so the char array is copied into one here.
		String pass = new String(ksPassword);
		FileKeyStore keyStore;
		List certificates = 
				(keyStore = new FileKeyStore(KeyStoreTypeEnum.PKCS12,
						new File(ksFile), pass)).loadEntries();
		SignPdfDialog dialog = this.signer.getDialog();
		KeyStoreRegistry registry = KeyStoreRegistry.getInstance();
		// Už načítané úložisko sa nahradí novým.
		if (registry.getKeyStores().contains(keyStore)) {
			// The earlier entry (equal by its file) is removed from the registry and the dialog
			// before the add below, so the new instance takes its place.
			registry.remove(keyStore);
			dialog.removeSignature(keyStore);
		}
		registry.add(keyStore);
		dialog.addSignature(keyStore, certificates);
	
		this.signer.getViewer().clearSignatureView();
	}
	
	// SetOpenButton
	public final void setOpenButton(JButton button) {
	   	this.openButton = button;
	    // Each call registers this listener again. Passing the same button twice fires
	    // actionPerformed twice per click.
	    this.openButton.addActionListener(this);
    }

	// SetGenerateButton
	public final void setGenerateButton(JButton button) {
		this.generateButton = button;
		this.generateButton.addActionListener(this);
	}

	// setCancelButton
	public final void setCancelButton(JButton button) {
		this.cancelButton = button;
		this.cancelButton.addActionListener(this);
	} 
	
	// Výber súboru pre uloženie úložiska kľúčov.
	public final File chooseSaveFile() {
		File selectedFile;
		JFileChooser fileChooser;
		// Repeats until the user cancels, picks a new file, or confirms overwriting an existing
		// one.
		while (true) {
			// Vytvor dialóg fileChoseru.
			(fileChooser = new JFileChooser())
					.setDialogTitle(Messages.getString("digiSigner.dialog.saveFile.title"));
			// Nastav ju na súborový modus.
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Filtrovanie.
			fileChooser.addChoosableFileFilter(KeyStoreOpener.pkcs12FileFilter());
			// Nastavenie predvoleného adresára.
			fileChooser.setCurrentDirectory(ApplicationSettings.getInstance()
					.getDefaultFileKeyStoreDir());
			// Zobraz dialóg; pri zrušení vráť null.
			if (fileChooser.showSaveDialog(this.signer.getDialog()) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			selectedFile = fileChooser.getSelectedFile();
			String extension;
			if ((extension = FileExtensionUtils.getExtension(selectedFile)) == null) {
				// A name without an extension gets .pfx appended, so keys becomes keys.pfx.
				selectedFile = new File(selectedFile.getAbsolutePath() + "." + "pfx");

			} else if (!extension.equals("p12") && !extension.equals("pfx")) {
				Messages.showMessage(this.signer.getDialog(),
						"digiSigner.dialog.saveFile.extensionError.title",
						"digiSigner.dialog.saveFile.extensionError.msg",
						selectedFile.getName());
				// Any extension other than p12 or pfx is reported and the chooser opens again.
				continue;
			}
			
			if (!selectedFile.exists()) {
				break;
			}

			// Keď sa to uloží ako existujúci file.
			// Nastavenie titulku.
			String title = Messages.getString("digiSigner.dialog.saveFile.fileExists.title");
			// Text potvrdenia prepísania.
			String message = Messages
					.getString("digiSigner.dialog.saveFile.fileExists.confirmation.msg");

			// Ak používateľ prepísanie neodmietol, ukonči cyklus.
			// Inak vyber súbor znova.
			if (JOptionPane.showConfirmDialog(this.signer.getDialog(), message, title,
					JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION) {
				// Reached on Yes or when the confirmation is closed. Only No reopens the chooser.
				break;
			}
		}
		
		// Zapamätaj adresár.
		ApplicationSettings.getInstance().setDefaultFileKeyStoreDir(selectedFile.getParentFile());
		// Each chooser starts from the stored default, so the next one opens in this file's
		// folder.
		return selectedFile;
	}		
	
	// Vráti dialóg podpisovania.
	public final SignPdfDialog getSignDialog() {
		return this.signer.getDialog();
	}
}
