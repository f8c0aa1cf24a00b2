package unnamed;

/***
 * Notifies about error during validation of signatures.
 */
final class SignatureValidationErrorNotifier implements Runnable {
    private Exception error;
    private SignatureValidationWorker worker;
    
    /***
     * Initializes new instance of the error notifier.
     * @param worker the validation worker base.
     * @param error the error to notify.
     */
    SignatureValidationErrorNotifier(SignatureValidationWorker worker, Exception error) {
        this.worker = worker;
        this.error = error;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // The error report always includes details for validation failures.
        ErrorReporter.reportWithOption(error, worker.controller.getViewerFrame(), true, "digiSigner.dialog.signatureData.signatureValidationError.msg", new String[0]);
    }
}
