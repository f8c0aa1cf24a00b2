package unnamed;

/**
 * Reports that a PKCS#11 token is not accessible.
 */
public final class ValidationException extends ApplicationException {
	public ValidationException() {
		super();
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
