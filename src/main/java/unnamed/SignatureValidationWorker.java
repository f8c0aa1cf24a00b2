package unnamed;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/***
 * Validates present signatures in document.
 */
public class SignatureValidationWorker extends SwingWorker {
    private static final Logger log = Logger.getLogger(SignatureValidationWorker.class.toString());
    
    /** The controller this task belongs to. */
    SignatureViewerController controller;
    
    /** Certificates used for the validation. */
    private List certificates;
    
    /** Keeps record of the last error occurred. */
    private Exception lastError = null;
    
    private SignatureVerifier validator = new SignatureVerifier();

    /***
     * Initializes a new instance of the signature validation worker.
     * @param controller the controller element.
     * @param certificates the list of certificate.
     */
    public SignatureValidationWorker(SignatureViewerController controller, List certificates) {
        this.controller = controller;
        this.certificates = certificates;
    }

    /***
     * Fill signature view with validation result of each signature.
     * @return the worker result or null.
     */
    @Override
    protected Object doInBackground() {
        return validateSignatures();
    }
    
    private Void validateSignatures() {
        // First step: disabling of digitsigner controls
        controller.disableSignatureControls();
        
        DocumentInfo document = controller.getSignedDocument();
        File file = document.getFile();
        String password = document.getOwnerPassword();
        
        // The signature names are read once before the loop; each name is then verified
        // separately.
        List signNames = validator.getSignatureNames(file, password);

        for (int j = 0; j < signNames.size(); j++) {
            // A failure on one signature is logged and recorded, and the loop continues with the
            // rest; only the last error is kept for reporting.
            try {
                String signName = (String)signNames.get(j);

                SignatureVerification signatureVerification = validator.verify(file, password, signName, certificates);
                // Results are sent to the controller from the background thread as each one is
                // produced.
                controller.addValidationResult(signName, signatureVerification);
            } catch (Exception ee) {
                log.log(Level.SEVERE, "Error occured during signature validation", ee);
                controller.markValidationFailed(signNames.get(j).toString());

                lastError = ee;

                // continue to validate the rest of signatures
            }
        }        
        
        return null;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    protected void done() {
        try {
            get();
            
            // Per-signature errors do not make get() throw, so they are reported from lastError
            // instead.
            if (lastError != null) {
                reportError(lastError);
            }
        } catch (Exception ee) {
            reportError(ee);
        } finally {
            // Enabling of controls of signature view
            try {
                // Controls are re-enabled only if a document is still open; a failure while doing
                // so is just logged.
                if (controller.getSignedDocument() != null) {
                    controller.enableSignatureControls();
                }
            } catch (Exception ee) {
                log.log(Level.SEVERE, ee.getMessage(), ee);
            }
        }
    }
    
    /***
     * Reports the error occurred during signature validation.
     * @param error the error to report.
     */
    private void reportError(Exception error) {
        // Invoke later to ensure that the GUI is in the "ready" state
        // before showing the window.
        SwingUtilities.invokeLater(new SignatureValidationErrorNotifier(this, error));
    }
}
