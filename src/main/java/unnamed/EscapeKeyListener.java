/*
 * Action that BaseDialog's root pane binds to Escape: it hides and disposes the owning dialog and
 * sets its dismissed flag, which isDismissed then reports as true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EscapeKeyListener implements ActionListener {
    /**
     * Dialog we are listening on
     */
    private BaseDialog dialog;

    EscapeKeyListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
        dialog.dismissed = true;
    }
}
