/*
 * Disposes the certificate dialog it was given when its button fires, closing that dialog and
 * releasing its window resources.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {

    private CertificateDialog dialog;

    CloseListener(CertificateDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * {@inheritDoc}
     */
    public final void actionPerformed(ActionEvent event) {
        dialog.dispose();
    }
}
