/*
 * Fills the certificate dialog's key store path field with the absolute path returned by
 * AppContext.chooseSaveFile. A null result from a cancelled choice leaves the field unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class KeyStoreFileChooserListener implements ActionListener {
	
private CertificateGenerationDialog dialog;
	
	KeyStoreFileChooserListener(final CertificateGenerationDialog dialog) {
		
		this.dialog = dialog;
	}

	public final void actionPerformed(final ActionEvent event) {
		
		final File selectedFile;
		
		if ((selectedFile = this.dialog.controller.chooseSaveFile()) != null) {
			
			this.dialog.keyStoreFileField.setText(selectedFile.getAbsolutePath());
		}
	}

}
