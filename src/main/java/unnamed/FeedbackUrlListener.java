/*
 * Passes the feedback URL from the message bundle to LinkOpener.mailTo; the controller argument is
 * unused.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FeedbackUrlListener implements ActionListener {
	FeedbackUrlListener(EmailMenuController ctl) {
		super();
	}
	
	public final void actionPerformed(ActionEvent e) {
		String url = Messages.getString("digiSigner.menu.help.feedback.url");
        LinkOpener.mailTo(url);
	}
}
