/*
 * ApplicationException subtype, built either empty or with a message and cause.
 */
package unnamed;

public final class ProcessingException extends ApplicationException {
	public ProcessingException() {
		super();
	}

	public ProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
}
