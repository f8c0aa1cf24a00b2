/*
 * Runnable that starts Main with the arguments given at construction.
 */
package unnamed;

import com.digisigner.gui.signer.Main;

public final class MainLauncher implements Runnable {
	private String[] args;
	
	public MainLauncher(String[] args) {
		this.args = args;
	}
	
	public final void run() {
		Main.start(args);
	}
}
