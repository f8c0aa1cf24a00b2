/*
 * Key usage names in the bit order readCertificate maps from getKeyUsage.
 */
package unnamed;

public enum KeyUsageFlag {
	DIGITAL_SIGNATURE,
	NON_REPUDIATION,
	KEY_ENCIPHERMENT,
	DATA_ENCIPHERMENT,
	KEY_AGREEMENT,
	KEY_CERT_SIGN,
	CRL_SIGN,
	ENCIPHER_ONLY,
	DECIPHER_ONLY;
}
