package unnamed;

/**
 * Results of certificate checks; OK is the only passing value.
 */
public enum CertificateStatus {
	OK,
	UNSUPPORTED_CRITICAL_EXTENSIONS,
	NOT_YET_VALID,
	EXPIRED,
	REVOKED,
	NOT_IDENTIFIED,
	INVALID_STATE;
	
	/**
	 * Returns a copy of the array of all defined certificate status codes.
	 */
	public static CertificateStatus[] copyValues() {
		// The clone lets callers change the array without affecting other callers.
		return values().clone();
	}
}
