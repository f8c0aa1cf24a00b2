package unnamed;

import com.digisigner.gui.common.digi.ProductModeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks the user to confirm, then switches the application to the PRO product mode.
 */
final class UpgradeToProListener implements ActionListener {
	private EmailMenuController controller;
	
	UpgradeToProListener(EmailMenuController controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent e) {
        String title = Messages.getString("digiSigner.dialog.licenseData.upgradeToPro.title");
        String text = Messages.getString("digiSigner.dialog.licenseData.upgradeToPro.msg");
        boolean upgrade = controller.licenseDialogs.confirm(title, text);
        // Nothing changes when the user declines the upgrade.
        if (upgrade) {
        	ApplicationSettings settings = ApplicationSettings.getInstance();
        	settings.setProductMode(ProductModeEnum.PRO);
        	// The session is reset after the mode change so later work sees the PRO mode.
        	SignerSession.getInstance().reset();
        }
	}
}
