package unnamed;

/**
 * Unchecked base of the signing failures that get their own message.
 */
public class SignerException extends ApplicationException {

    /**
     * Creates one with neither message nor cause.
     */
    public SignerException() {
    }

    public SignerException(String message, Throwable cause) {
        super(message, cause);
    }
}
