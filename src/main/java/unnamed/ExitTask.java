/*
 * Closes the viewer that asked to exit and then the other viewers known to its window-management
 * callback. Each viewer is asked to confirm losing unsaved changes, and the loop stops at the
 * first refusal.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

final class ExitTask implements Runnable {

    private SignatureViewerController viewer;

    ExitTask(SignatureViewerController viewer) {
        this.viewer = viewer;
    }

    public final void run() {
        WindowManagementCallback callback =
            (WindowManagementCallback) viewer.getWindowManagementCallback();
        if (callback == null) {
            return;
        } else {
            // close this window first, then the others until one refuses
            List windows = callback.getControllers();
            // Removing and reinserting at index 0 puts the requesting viewer first, whether or not
            // it was already in the list.
            windows.remove(viewer);
            windows.add(0, viewer);
            for (Iterator i = windows.iterator(); i.hasNext();) {
                SignatureViewerController controller = (SignatureViewerController) i.next();
                boolean allowed = controller.confirmCloseDocument();
                if (allowed) {
                    controller.windowClosing(null);
                } else {
                    break;
                }
            }
            return;
        }
    }
}
