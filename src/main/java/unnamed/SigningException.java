package unnamed;

/**
 * Application exception type for failures during signing.
 */
public final class SigningException extends ApplicationException {
	public SigningException() {
		super();
	}

	public SigningException(String message, Throwable cause) {
		super(message, cause);
	}
}
