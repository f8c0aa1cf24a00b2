/*
 * Enter-key handler for the license dialog; it runs ValidateTask at once on the current thread
 * rather than through invokeLater.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnterKeyAction implements ActionListener {
    
    private LicenseDialog dialog;
    
    EnterKeyAction(LicenseDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void actionPerformed(ActionEvent e) {
        new ValidateTask(dialog).run();
    }
}
