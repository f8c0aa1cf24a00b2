/*
 * Opens the signing dialog for a viewer, run later on the event thread by startSigning.
 */
package unnamed;

final class SignTask implements Runnable {

    private SignatureViewerController viewer;

    SignTask(SignatureViewerController viewer) {
        this.viewer = viewer;
    }

    public final void run() {
        SignPdfController signer = new SignPdfController(viewer);
        signer.showDialog();
    }
}
