package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the sign dialog acts like the sign button.
 */
final class ConfirmAction implements ActionListener {

    private SignPdfController controller;

    ConfirmAction(SignPdfController controller) {
        this.controller = controller;
    }

    public final void actionPerformed(ActionEvent e) {
        controller.actionPerformed(new ActionEvent(controller.signButton, ActionEvent.ACTION_PERFORMED, null));
    }
}
