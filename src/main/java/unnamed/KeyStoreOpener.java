package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.icepdf.ri.common.FileExtensionUtils;

/**
 * <b>KeyStoreOpener</b> gives access to the different flavours of user key stores:
 * key stores installed in the operating system, like the Windows My key store,
 * key stores loaded from a pkcs12 file, key stores loaded from a token.
 * It takes care of letting the user select a key store file or a token library,
 * and gives access to the built-in demo key store.
 */
public class KeyStoreOpener {
	public JFrame parent;
	
	/**
	 * Creates a new <b>KeyStoreOpener</b> to be used by a front-end.
	 *
	 */
	public KeyStoreOpener() {			
	}
	
	/**
	 * Gets the PKCS12 file filter.
	 * 
	 * @return the pkcs12 file filter
	 */
	public static FileFilter pkcs12FileFilter()
	{
		String d = Messages.getString("digiSigner.dialog.openKeyStore.file.PKCS12FilesDescription.msg");
		return new ExtensionFileFilter(d, "pfx", "p12");
	}

	/**
	 * Creates an object that allows to open user key stores.
	 * 
	 * @param parent the parent frame
	 */
	public KeyStoreOpener(JFrame parent) {
		this.parent = parent;
	}

	/**
	 * Opens the kind of key store requested by the user.
	 * 
	 * @param type the user key store type
	 * @return the user key store
	 */
	public UserKeyStore openKeyStore(UserKeyStoreTypeEnum type) {
		UserKeyStore keyStore = null;
		switch (type) {
			case WINDOWS_MY: {
				keyStore = WindowsMyKeyStore.getInstance();
				break;
			}
			case DEMO: {
				keyStore = DemoKeyStore.getInstance();
				break;
			}
			case FILE: {
				keyStore = openFileKeyStore();
				break;
			}
			case TOKEN: {
				keyStore = openTokenKeyStore();
				break;
			}
		}
		return keyStore;
	}	
	
	/**
	 * Lets the user select a key store file, then opens a <b>FileKeyStore</b>.
	 * 
	 * @return the opened key store
	 */
	public FileKeyStore openFileKeyStore() {
		File keyStoreFile = chooseKeyStoreFile();
		// A null file means the dialog was canceled or the file was rejected; no key store is
		// created.
		if (keyStoreFile == null) {
			return null;
		}
		return new FileKeyStore(KeyStoreTypeEnum.PKCS12, keyStoreFile);
	}

	/**
	 * Lets the user select a pkcs11 key store library file, 
	 * then opens a <b>TokenKeyStore</b>. 
	 * 
	 * @return a TokenKeyStore instance or null if the user canceled.
	 */
	public TokenKeyStore openTokenKeyStore() {
		TokenSelectionDialog dialog = new TokenSelectionDialog(parent);
		dialog.setVisible(true);
		if (dialog.isDismissed()) {
			return null;
		}
		String tokenName = dialog.getTokenName();
		File libraryFile = dialog.getLibraryFile();
		// The id is left unset here; saveSettings assigns one when the store is persisted.
		return new TokenKeyStore(tokenName, libraryFile);
	}
	
	/**
	 * Lets the user select a key store file. 
	 *
	 * @return the key store file or null if the user canceled.
	 */
	public File chooseKeyStoreFile() {
		JFileChooser dlg = new JFileChooser();
		dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		dlg.addChoosableFileFilter(pkcs12FileFilter());
		ApplicationSettings config = ApplicationSettings.getInstance();
		dlg.setCurrentDirectory(config.getDefaultFileKeyStoreDir());
		dlg.setDialogTitle(Messages.getString("digiSigner.dialog.openKeyStore.file.title"));
		int button = dlg.showOpenDialog(parent);
		if (button == JFileChooser.APPROVE_OPTION)	
		{
			File selectedFile = dlg.getSelectedFile();
			String ext = FileExtensionUtils.getExtension(selectedFile);
			// The filter only narrows the list, so the chosen file's extension is checked again;
			// getExtension lower-cases it, so p12 and pfx pass in any case.
			if (ext != null && (ext.equals("p12") || ext.equals("pfx")))
			{
				// The folder is remembered only for an accepted file, and only in memory until
				// ApplicationSettings.save runs.
				config.setDefaultFileKeyStoreDir(selectedFile.getParentFile());
				return selectedFile;
			}
			// A wrong extension shows an error and falls through to return null, as if the user
			// had canceled.
			Messages.showMessage(parent, "digiSigner.dialog.error.title", 
					"digiSigner.dialog.openKeyStore.file.openError.msg", 
					selectedFile.getPath());				
		}
		dlg.setVisible(false);
		return null;
	}
	
}
