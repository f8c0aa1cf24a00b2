package unnamed;

/**
 * Cancel button action; setting cancelled makes LicenseManager ignore isAccepted().
 */
final class CancelTask implements Runnable {
    
    private LicenseDialog dialog;
    
    CancelTask(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        // set cancelled variable and close the dialog
        dialog.cancelled = true;
        dialog.setVisible(false);
        dialog.dispose();
    }
    
}
