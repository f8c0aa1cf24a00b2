package unnamed;

/***
 * Displays notification in case of error adding certificate trough generation.
 */
final class CertificateErrorNotifier implements Runnable {
    /**
     * The notifier holds the worker to reach the app context when it runs on the event thread.
     */
    private Exception error;
    private CertificateGenerationWorker worker;
    
    /***
     * Initializes error notifier.
     * @param worker the worker keeping reference on the app context.
     * @param error the error to notify.
     */
    CertificateErrorNotifier(CertificateGenerationWorker worker, Exception error) {
        this.worker = worker;
        this.error = error;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // The true argument asks the error report to include details.
        ErrorReporter.reportWithOption(error, worker.host.getSignDialog(), true, "digiSigner.dialog.certificateGeneration.certGenerationError.msg", new String[0]);
    }
}
