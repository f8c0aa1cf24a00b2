/*
 * Outcome of validateKey; any failed check gives INVALID.
 */
package unnamed;

public enum LicenseStatus {
    VALID,
    INVALID
}
