package unnamed;

/**
 * <p><b>ApplicationException</b> is an unchecked exception raised by the application code itself.</p>
 *
 */
public class ApplicationException extends RuntimeException {


    /**
     * Unchecked, so methods can throw it without declaring it. The constructors mirror those of
     * RuntimeException.
     */
    public ApplicationException() {
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }
}
