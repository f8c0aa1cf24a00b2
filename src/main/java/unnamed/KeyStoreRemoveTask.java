package unnamed;

/**
 * Removes the key store of the table header button that was pressed, after asking.
 */
final class KeyStoreRemoveTask implements Runnable {
	private SignPdfController controller;
	private Object source;

	KeyStoreRemoveTask(SignPdfController controller, Object source) {
		this.controller = controller;
		this.source = source;
	}

	@Override
	public final void run() {
		// The source must be a CertificationButton; anything else throws ClassCastException when
		// run.
		SignPdfController.removeKeyStore(controller, (CertificationButton) source);
	}
}
