package unnamed;

/**
 * Demo-mode state of one signing request.
 */
final class SignFlags {

    /**
     * Both flags start false for each new request.
     */
    boolean demoMode;

    boolean demoContinued;
}
