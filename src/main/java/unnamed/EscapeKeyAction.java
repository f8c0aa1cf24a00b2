package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same effect as the Cancel button, applied immediately rather than through invokeLater.
 */
final class EscapeKeyAction implements ActionListener {
    
    private LicenseDialog dialog;
    
    EscapeKeyAction(LicenseDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void actionPerformed(ActionEvent e) {
        // set the cancelled variable to true and close the dialog
        dialog.cancelled = true;
        dialog.setVisible(false);
        dialog.dispose();
    }
}
