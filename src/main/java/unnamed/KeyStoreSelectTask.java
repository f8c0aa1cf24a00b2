package unnamed;

/**
 * Reloads the key store of the table header button that was pressed.
 */
final class KeyStoreSelectTask implements Runnable {
	private SignPdfController controller;
	private Object source;

	KeyStoreSelectTask(SignPdfController controller, Object source) {
		this.controller = controller;
		this.source = source;
	}

	@Override
	public final void run() {
		// Casts the event source to CertificationButton; another source type throws
		// ClassCastException.
		SignPdfController.reloadCertificates(controller, (CertificationButton) source);
	}
}
