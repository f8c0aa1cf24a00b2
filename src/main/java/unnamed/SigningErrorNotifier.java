package unnamed;

import java.util.concurrent.ExecutionException;

/***
 * Notifies about error in case of signing.
 */
final class SigningErrorNotifier implements Runnable {
    private Exception error;
    private DocumentSigningWorker worker;
    
    /***
     * Initializes new instance of the error notifier.
     * @param worker the document signing worker;
     * @param error the error.
     */
    SigningErrorNotifier(DocumentSigningWorker worker, Exception error) {
        this.worker = worker;
        this.error = error;
    }
    
    @Override
    public final void run() {
        // Each message key is passed to ErrorReporter to select the text.
        String message = "digiSigner.dialog.signPdf.signError.msg";
        boolean withDetails = true;
        
        // errors of the background task arrive wrapped in an ExecutionException
        if (error instanceof ExecutionException) {
            // Only a wrapped DigiSignerException selects the time-stamping message; other causes
            // keep the generic signing error.
            if (error.getCause() instanceof DigiSignerException) {
                message = "digiSigner.dialog.signPdf.timeStampimgError.msg";
            } else if (error.getCause() instanceof UnsupportedAlgorithmException) {
                message = "digiSigner.dialog.signPdf.algorithmNotSupported.msg";
                // Unsupported-algorithm errors are reported without details.
                withDetails = false;
            }
        }
        
        ErrorReporter.reportWithOption(error, worker.controller.getViewerFrame(), withDetails, message, new String[0]);
    }
}
