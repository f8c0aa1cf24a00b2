package unnamed;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Validates one signature of the open document in the background, records it VALIDATED and then
 * shows its certificate dialog in place of the one given (the dialog open while trusting).
 */
final class ViewerController extends SwingWorker {

    SignatureViewerController signatureController;

    /** The certificate dialog replaced, then the one shown. */
    CertificateDialog certificateDialog;

    private String signatureName;

    ViewerController(SignatureViewerController signatureController, CertificateDialog certificateDialog, String signatureName) {
        this.signatureController = signatureController;
        this.certificateDialog = certificateDialog;
        this.signatureName = signatureName;
    }

    @Override
    protected Object doInBackground() {
        DocumentInfo document = signatureController.getSignedDocument();
        // Gathered off the event thread, like the verification itself.
        List sources = KeyStoreRegistry.getInstance().getCertificateSources();
        return new SignatureVerifier().verify(document.getFile(), document.getOwnerPassword(), signatureName, sources);
    }

    @Override
    protected void done() {
        // done runs on the event thread; get() rethrows a failure of doInBackground wrapped in
        // ExecutionException.
        CertificateController controller = signatureController.getCertificateController();
        try {
            SignatureVerification verification = (SignatureVerification) get();
            // The cache is updated before the tree is refreshed, so the refresh shows the new
            // state.
            controller.validationCache.put(signatureName, new SignatureEntry(SignatureStatusEnum.VALIDATED, verification));
            controller.refresher.populateSignatures();
            // The old dialog is closed before the new one is built; null means none was open.
            if (certificateDialog != null) {
                certificateDialog.dispose();
            }
            certificateDialog = new CertificateDialog(signatureController.getViewerFrame(), controller, verification);
            SwingUtilities.invokeLater(new ShowViewerTask(this));
        } catch (Exception e) {
            // Any failure, including building the dialog, marks the signature as failed and shows
            // an error instead.
            controller.markValidationFailed(signatureName);
            SwingUtilities.invokeLater(new ShowErrorTask(this, e));
        }
    }
}
