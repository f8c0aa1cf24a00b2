/*
 * Refreshes a viewer's certificate controller, run later on the event thread when validation
 * starts.
 */
package unnamed;

final class ControllerUpdateTask implements Runnable {
    private SignatureViewerController viewer;

    ControllerUpdateTask(SignatureViewerController viewer) {
        this.viewer = viewer;
    }

    public final void run() {
        viewer.certificateController.refresh();
    }
}
