package unnamed;

/**
 * Application exception type for failures during validation.
 */
public final class ValidationException extends ApplicationException {
	public ValidationException() {
		super();
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
