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
    CertificateDialog frame;

    private String name;

    ViewerController(SignatureViewerController signatureController, CertificateDialog frame, String name) {
        this.signatureController = signatureController;
        this.frame = frame;
        this.name = name;
    }

    @Override
    protected Object doInBackground() {
        DocumentInfo document = signatureController.getSignedDocument();
        List sources = KeyStoreRegistry.getInstance().getCertificates();
        return new SignatureVerifier().verify(document.getFile(), document.getOwnerPassword(), name, sources);
    }

    @Override
    protected void done() {
        CertificateController controller = signatureController.getSignController();
        try {
            SignatureVerification verification = (SignatureVerification) get();
            controller.validationCache.put(name, new SignatureEntry(SignatureStatusEnum.VALIDATED, verification));
            controller.refresher.populateSignatures();
            if (frame != null) {
                frame.dispose();
            }
            frame = new CertificateDialog(signatureController.getViewerFrame(), controller, verification);
            SwingUtilities.invokeLater(new ShowViewerTask(this));
        } catch (Exception e) {
            controller.markValidationFailed(name);
            SwingUtilities.invokeLater(new ShowErrorTask(this, e));
        }
    }
}
