/*
 * Opens in the browser the URL stored under the downloads message key; the controller argument is
 * unused.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DownloadsUrlListener implements ActionListener {
	DownloadsUrlListener(EmailMenuController ctl) {
		super();
	}
	
	public final void actionPerformed(ActionEvent e) {
		String url = Messages.getString("digiSigner.menu.help.downloads.url");
        LinkOpener.browse(url);
	}
}
