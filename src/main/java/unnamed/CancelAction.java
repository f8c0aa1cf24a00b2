package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Cancels the sign dialog: the cancel button, Escape and closing the window. A rectangle drawn
 * for a new field is cleared from its page.
 */
final class CancelAction extends WindowAdapter implements ActionListener, Runnable {

    private SignPdfController controller;

    CancelAction(SignPdfController controller) {
        this.controller = controller;
    }

    public final void run() {
        controller.dialog.setVisible(false);
        controller.dialog.dispose();
        if (controller.mode == FieldDisplayMode.FIELD_RECTANGLE) {
            controller.viewer.clearSelection(controller.pageIndex);
        }
    }

    public final void actionPerformed(ActionEvent e) {
        run();
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        run();
    }
}
