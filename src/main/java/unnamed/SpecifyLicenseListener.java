package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that shows the license prompt built from the two localized strings below.
 */
final class SpecifyLicenseListener
	implements ActionListener {
	private EmailMenuController controller;
	
	SpecifyLicenseListener(EmailMenuController controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent e) {
        String title = Messages.getString("digiSigner.dialog.licenseData.specifyLicense.title");
        String text = Messages.getString("digiSigner.dialog.licenseData.specifyLicense.msg");
        // The answer from the licence dialog is ignored, so both choices end the same way.
        controller.licenseManager.showLicenseDialog(title, text);
	}
}
