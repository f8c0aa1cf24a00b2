/*
 * Wraps a stored exception in a Runnable that, when run, reports it through ErrorReporter over the
 * viewer frame of the controller's signature controller, using the signature-validation error
 * message.
 */
package unnamed;

final class ShowErrorTask implements Runnable {

    private Exception exception;
    private ViewerController controller;

    ShowErrorTask(final ViewerController viewerController, final Exception e) {
        this.controller = viewerController;
        this.exception = e;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        ErrorReporter
                .reportWithOption(
                        this.exception,
                        this.controller.signatureController.getViewerFrame(),
                        true,
                        "digiSigner.dialog.signatureData.signatureValidationError.msg",
                        new String[0]);
    }
}
