package unnamed;

/**
 * Stored license data; email and key may be null when no license file exists.
 */
public final class LicenseInfo {
    
    /** the licensee's e-mail address */
    String email;
    
    /** the license key */
    String key;
    
    /** the license status (VALID or INVALID), or null if no license data was checked */
    LicenseStatus status;
    
    public LicenseInfo(String email, String key, LicenseStatus status) {
        this.email = email;
        this.key = key;
        this.status = status;
    }
}
