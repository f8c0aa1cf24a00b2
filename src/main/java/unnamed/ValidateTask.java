/*
 * Reads the dialog's email and key fields and validates them through the dialog's LicenseManager.
 * On VALID it saves the license, marks the dialog accepted and closes it, then shows a success
 * message. Otherwise it adds the wrong-license warning, or reports empty fields, and leaves the
 * dialog open.
 */
package unnamed;

final class ValidateTask implements Runnable {

    private LicenseDialog dialog;
    
    ValidateTask(LicenseDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void run() {
        String email = dialog.emailField.getText();
        String key = dialog.keyField.getText();
        
        if (!UserKeyStoreInfo.isBlank(email) && !UserKeyStoreInfo.isBlank(key)) {
            LicenseStatus status = dialog.manager.validateLicense(email, key);
            if (LicenseStatus.VALID.equals(status)) {
                LicenseManager.saveLicense(email, key);
                // Set before hiding, because hiding returns control to the caller blocked in
                // setVisible(true), which then reads isAccepted.
                dialog.accepted = true;
                dialog.setVisible(false);
                dialog.dispose();
                Messages.showMessage(dialog, "digiSigner.dialog.licenseData.success.title", "digiSigner.dialog.licenseData.success.msg");
            } else {
                dialog.showWrongLicenseMessage(dialog.getContentPane());
            }
        } else {
            Messages.showMessage(dialog, "digiSigner.dialog.error.title", "digiSigner.dialog.licenseData.emailOrKeyEmptyError.msg");
        }
    }
    
}
