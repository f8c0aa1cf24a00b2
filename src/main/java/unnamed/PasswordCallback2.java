package unnamed;

import org.icepdf.core.SecurityCallback;
import org.icepdf.core.pobjects.Document;

/**
 * Answers every password request with the single password given at construction; the controller is
 * not kept.
 */
final class PasswordCallback2 implements SecurityCallback {
	private String password;

	PasswordCallback2(SignatureViewerController controller, String password) {
		this.password = password;
	}

	public final String requestPassword(Document document) {
		return password;
	}
}
