/*
 * Shows the warning that the open document is certified and can't be signed; isModificationAllowed
 * queues it.
 */
package unnamed;

final class CertifiedWarningTask implements Runnable {

    private SignatureViewerController viewer;

    CertifiedWarningTask(SignatureViewerController viewer) {
        this.viewer = viewer;
    }

    public final void run() {
        Messages.showMessage(viewer.getViewerFrame(), "digiSigner.dialog.documentCertified.title",
            "digiSigner.dialog.documentCertified.cantBeSigned.msg");
        return;
    }
}
