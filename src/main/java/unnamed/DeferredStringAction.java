/*
 * Runnable that passes its stored string to JdicMail.sendMail; the controller argument is ignored.
 */
package unnamed;

final class DeferredStringAction implements Runnable {
	private String value;
	
	DeferredStringAction(EmailMenuController ctl, String value) {
		this.value = value;
	}
	
	public final void run() {
		JdicMail.sendMail(this.value);
	}
}
