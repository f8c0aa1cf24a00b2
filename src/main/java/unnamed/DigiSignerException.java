package unnamed;

/**
 * Adds no state; it gives the two constructors the superclass accepts.
 */
public final class DigiSignerException extends SignerException {

    /**
     * Constructor.
     */
    public DigiSignerException() {

    }

    /**
     * Constructor.
     * @param s message.
     * @param e cause.
     */
    public DigiSignerException(final String s, final Throwable e) {
        super(s, e);
    }
}
