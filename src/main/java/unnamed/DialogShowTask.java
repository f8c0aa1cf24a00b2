/*
 * Timer task that fires after the show delay and passes the showing of the dialog to the event
 * thread.
 */
package unnamed;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class DialogShowTask extends TimerTask {
    final TaskProgressDialog dialog;
    
    DialogShowTask(TaskProgressDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void run() {
        // Swing components must only be touched from the event thread.
        SwingUtilities.invokeLater(new DialogShowRunnable(this));
    }
}
