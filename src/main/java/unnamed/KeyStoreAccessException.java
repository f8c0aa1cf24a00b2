package unnamed;

/**
 * Thrown when the user cancels the password input of a key store.
 */
public final class KeyStoreAccessException extends ApplicationException {
	/**
	 * The message is passed on unchanged to ApplicationException.
	 */
	public KeyStoreAccessException(String message) {
		super(message);
	}
}
