package unnamed;

import com.lowagie.text.pdf.PdfPKCS7;

/**
 * PKCS7 wrapper that rewrites SHA algorithm names between hyphenated and unhyphenated forms.
 */
public final class NormalizedPdfPKCS7
	extends PdfPKCS7 {

	public NormalizedPdfPKCS7(byte[] contents, byte[] certsDer, String provider) {
		super(contents, certsDer, provider);
	}

	public NormalizedPdfPKCS7(byte[] contents, String provider) {
		super(contents, provider);
	}

	public final String getHashAlgorithm() {
		String algorithm = super.getHashAlgorithm();
		// Null for adbe.x509.rsa_sha1 signatures, which name no hash algorithm.
		if (algorithm != null && algorithm.startsWith("SHA")) {
			// e.g. "SHA256" becomes "SHA-256"
			algorithm = "SHA-" + algorithm.substring(3);
		}
		return algorithm;
	}

	public final String getDigestAlgorithm() {
		String algorithm = super.getDigestAlgorithm();
		// Turns the hyphenated name back into the plain form.
		if (algorithm.startsWith("SHA-")) {
			// e.g. "SHA-256" becomes "SHA256"
			algorithm = "SHA" + algorithm.substring(4);
		}
		return algorithm;
	}
}
