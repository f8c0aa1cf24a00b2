package unnamed;

/**
 * Reports that a PKCS#11 token is locked.
 */
public final class SigningException extends ApplicationException {
	public SigningException() {
		super();
	}

	public SigningException(String message, Throwable cause) {
		super(message, cause);
	}
}
