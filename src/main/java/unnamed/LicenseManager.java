package unnamed;

import java.io.File;
import java.util.Properties;

/**
 * Singleton that decides whether the application may run, caching the license status and the
 * evaluation expiry.
 */
public final class LicenseManager {
    
    private LicenseKeyValidator keyValidator;
    
    private EvaluationClock evaluationClock;
    
    /** stores the license status, if null it must be queried again */
    private Boolean licensed;
    
    /** stores the expiry date of the evaluation period, if null it must be queried again */
    private Long expiry;
    
    /** singleton instance */
    private static final LicenseManager instance = new LicenseManager();
    
    private LicenseManager() {
        keyValidator = new LicenseKeyValidator();
        evaluationClock = new EvaluationClock();
        licensed = null;
        expiry = null;
    }
    
    public static LicenseManager getInstance() {
        return instance;
    }
    
    /**
     * Check if this application instance is usable, i.e. it is either licensed or its evaluation period is not yet over.
     * <b>Note:</b> This method does not show any messages.
     */
    public final boolean isUsable() {
        // The license is checked first, so a licensed install never reads or stores the evaluation
        // expiry.
        return (isLicensed() || isInEvaluation());
    }
    
    /**
     * Checks if the application is licensed.
     * <b>Note:</b> This method does not show any messages.
     * @return <code>true</code> if the application has been licensed; <code>false</code> otherwise
     */
    public final boolean isLicensed() {
        // Loads and validates the license file only once; later calls reuse the cached flag until
        // a dialog reloads it.
        if (licensed == null) {
            LicenseInfo info = loadLicenseInfo();
            licensed = LicenseStatus.VALID.equals(info.status);
        }
        return licensed;
    }
    
    /**
     * status stays null when the file is missing or either field is blank, which isLicensed treats
     * as not licensed.
     */
    private LicenseInfo loadLicenseInfo() {
        String email = null;
        String key = null;
        LicenseStatus status = null;
        String configDir = ApplicationSettings.getInstance().getConfigDir();
        File licenseFile = new File(configDir, "license.txt");
        if (licenseFile.exists()) {
            Properties props = PropertiesFiles.loadProperties(licenseFile.getAbsolutePath());
            email = props.getProperty("email");
            key = props.getProperty("key");
            if (!UserKeyStoreInfo.isBlank(email) && !UserKeyStoreInfo.isBlank(key)) {
                status = validateLicense(email, key);
            }
        }

        return new LicenseInfo(email, key, status);
    }
    
    /**
     * Overwrites license.txt with just these two properties.
     */
    public static void saveLicense(String email, String key) {
        Properties props = new Properties();
        props.put("email", email);
        props.put("key", key);
        String configDir = ApplicationSettings.getInstance().getConfigDir();
        PropertiesFiles.saveProperties(props, new File(configDir, "license.txt").getAbsolutePath());
    }
    
    public final LicenseStatus validateLicense(String email, String key) {
        ApplicationSettings.getDefaultBuildId();
        int licenseDays = ApplicationSettings.getLicenseDays();
        // Product version is fixed at 1, so only keys carrying version byte 1 pass.
        return keyValidator.validateKey(email, key, 1, licenseDays);
    }
    
    /**
     * Return whether the application is still usable because it has not yet been used for too long.
     * @return <code>true</code> if the application is still usable; otherwise <code>false</code>.
     */
    public final boolean isInEvaluation() {
        // Expiry is read once; later changes in the preferences are not seen by this instance.
        if (expiry == null)
            expiry = evaluationClock.getStoredExpiry();
        
        // Valid only from now until 30 days ahead; a stored expiry further out also ends the
        // evaluation.
        if (evaluationClock.checkDate(expiry) == DateStatus.VALID)
            return true;
        else
            return false;
    }

    public final boolean showLicenseDialog(String title, String message) {
        String buyLicenseLabel = Messages.getString("digiSigner.button.buyLicense.label");
        String okLabel = Messages.getString("digiSigner.button.ok.label");
        String cancelLabel = Messages.getString("digiSigner.button.cancel.label");
        String[] licenseDialogButtonLabels = new String[] { buyLicenseLabel, okLabel, cancelLabel };
            
        LicenseInfo info = loadLicenseInfo();
        // Reloaded from disk so the dialog starts from the stored data, not the cached flag.
        licensed = LicenseStatus.VALID.equals(info.status);
        
        LicenseDialog licenseDialog = new LicenseDialog(this, title, message, licenseDialogButtonLabels, info);
        licenseDialog.setVisible(true);
        // Cancel keeps the status read from the file; any other close sets it to whether a key was
        // accepted.
        if (!licenseDialog.isCancelled())
            licensed = licenseDialog.isAccepted();
        return licensed;
    }
    
    /**
     * Create a modal dialog that allows the user to enter license data, unless the application is already licensed.
     * @return <code>true</code> if the application is licensed or the entered license data were verified successfully; otherwise <code>false</code>.
     */
    public final boolean showEvaluationDialog() {
        // Returns true without showing anything when the stored license validates.
        LicenseInfo info = loadLicenseInfo();
        licensed = LicenseStatus.VALID.equals(info.status);
        if (licensed)
            return true;

        String message;
        String secondOptionText;
        if (isInEvaluation()) {
            if (expiry == null)
                expiry = evaluationClock.getStoredExpiry();
            
            // The expiry passed checkDate, so this is 0 to 30; 0 and 1 get their own wording.
            int expiryDays = evaluationClock.getDaysRemaining(expiry);
            String remainingDaysText;
            if (expiryDays == 0)
                remainingDaysText = Messages.getString("digiSigner.dialog.licenseData.today.msg");
            else if (expiryDays == 1)
                remainingDaysText = Messages.getString("digiSigner.dialog.licenseData.inOneDay.msg");
            else
                remainingDaysText = Messages.format("digiSigner.dialog.licenseData.inNumberOfDays.msg", Integer.toString(expiryDays));
            message = Messages.format("digiSigner.dialog.licenseData.evaluation.msg", remainingDaysText);
            secondOptionText = Messages.getString("digiSigner.dialog.licenseData.button.continueEvaluation.label");
        } else {
            message = Messages.getString("digiSigner.dialog.licenseData.evaluationExpired.msg");
            secondOptionText = Messages.getString("digiSigner.dialog.licenseData.button.continueInDemoMode.label");
        }
        
        String buyLicenseLabel = Messages.getString("digiSigner.button.buyLicense.label");
        String enterKeyLabel = Messages.getString("digiSigner.dialog.licenseData.button.activateLicense.label");
        
        String[] evalDialogButtonLabels = new String[] { buyLicenseLabel, enterKeyLabel, secondOptionText };

        // The third button runs the cancel path, so continuing the evaluation or demo mode returns
        // false here.
        LicenseDialog licenseDialog = new LicenseDialog(this, Messages.getString("digiSigner.dialog.licenseData.evaluation.title"), message, evalDialogButtonLabels, info);
        licenseDialog.setVisible(true);
        if (!licenseDialog.isCancelled())
            licensed = licenseDialog.isAccepted();
        return licensed;
    }
    
}
