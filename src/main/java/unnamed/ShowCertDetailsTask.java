/*
 * Runnable queued by CertDetailsButton that shows a CertificateDialog built from the button's
 * current ownerFrame and certificate fields.
 */
package unnamed;

final class ShowCertDetailsTask implements Runnable {
    
    private CertDetailsButton button;
    
    ShowCertDetailsTask(CertDetailsButton button) {
        this.button = button;
    }

    public final void run() {
        new CertificateDialog(button.ownerFrame, button.certificate).setVisible(true);
    }
    
}
