package unnamed;

/**
 * Puts the default signing options back into the sign dialog, after asking.
 */
final class RestoreDefaultsTask implements Runnable {
	private SignPdfController controller;

	RestoreDefaultsTask(SignPdfController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// Only delegates; the confirmation and the restoring happen in restoreDefaults.
		SignPdfController.restoreDefaults(controller);
	}
}
