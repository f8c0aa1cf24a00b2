/*
 * Security callback that answers every password request with the password given at construction;
 * it does not keep the controller argument.
 */
package unnamed;

import org.icepdf.core.SecurityCallback;
import org.icepdf.core.pobjects.Document;

final class FixedPasswordCallback implements SecurityCallback {
	private String password;

	FixedPasswordCallback(SignatureViewerController controller, String password) {
		this.password = password;
	}

	public final String requestPassword(Document document) {
		return password;
	}
}
