package unnamed;

/***
 * Notifies about signing success.
 */
final class SigningSuccessNotifier implements Runnable {
    private DocumentSigningWorker worker;
    
    /***
     * Initializes new instance of the success notifier.
     * @param worker the document signing worker;
     */
    SigningSuccessNotifier(DocumentSigningWorker worker) {
        this.worker = worker;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // This message is shown only for invisible signatures, which leave no visible mark on the
        // page.
        Messages.showMessage(worker.controller.getViewerFrame(), "digiSigner.dialog.documentSigned.title", "digiSigner.dialog.documentSigned.success.msg");
    }
}
