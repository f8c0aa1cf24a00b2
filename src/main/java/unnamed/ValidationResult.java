package unnamed;

/**
 * Values unpacked from the decrypted key block by LicenseKeyValidator.
 */
final class ValidationResult {
    
    int emailHash;
    int productVersion;
    int validDays;
    
}
