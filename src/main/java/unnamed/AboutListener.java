/*
 * Opens the licence purchase page through LinkOpener whenever the item fires; the controller
 * argument is not kept.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutListener implements ActionListener {
	AboutListener(EmailMenuController ctl) {
		super();
	}
	
	public final void actionPerformed(ActionEvent e) {
		LinkOpener.openBuyLicensePage();
	}
}
