/*
 * Opens in the browser the URL stored under the tutorial message key; the controller argument is
 * unused.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TutorialUrlListener implements ActionListener {
	TutorialUrlListener(EmailMenuController ctl) {
		super();
	}
	
	public final void actionPerformed(ActionEvent e) {
		String url = Messages.getString("digiSigner.menu.help.tutorial.url");
        LinkOpener.browse(url);
	}
}
