package unnamed;

import com.digisigner.gui.common.digi.ProductModeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks for a valid licence in the licence dialog, then switches the application to the PRO product mode.
 */
final class UpgradeToProListener implements ActionListener {
	private EmailMenuController controller;
	
	UpgradeToProListener(EmailMenuController controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent e) {
        String title = Messages.getString("digiSigner.dialog.licenseData.upgradeToPro.title");
        String text = Messages.getString("digiSigner.dialog.licenseData.upgradeToPro.msg");
        boolean upgrade = controller.licenseManager.showLicenseDialog(title, text);
        // Nothing changes when the user declines the upgrade.
        if (upgrade) {
        	ApplicationSettings settings = ApplicationSettings.getInstance();
        	settings.setProductMode(ProductModeEnum.PRO);
        	// The registry is reset after the mode change so the key stores are read anew in PRO mode.
        	KeyStoreRegistry.getInstance().reset();
        }
	}
}
