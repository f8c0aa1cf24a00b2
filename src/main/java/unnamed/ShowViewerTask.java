package unnamed;

/**
 * Shows the worker's certificate dialog when run; meant to be posted to the event thread.
 */
final class ShowViewerTask implements Runnable {

    private ViewerController controller;

    ShowViewerTask(final ViewerController viewerController) {
        this.controller = viewerController;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        this.controller.certificateDialog.setVisible(true);
    }
}
