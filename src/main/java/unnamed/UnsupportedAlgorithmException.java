package unnamed;

/**
 * Subclass of ApplicationException, so handlers for that type also catch this one.
 */
public final class UnsupportedAlgorithmException extends ApplicationException {

    /**
     * Default Konstruktor.
     */
    public UnsupportedAlgorithmException() {
    	
    }

    /**
     * Konštruktor so správou a príčinou.
     * 
     * @param message message
     * @param cause   cause (e)
     */
    public UnsupportedAlgorithmException(final String message, final Throwable cause) {
    	
        super(message, cause);
    }

}
