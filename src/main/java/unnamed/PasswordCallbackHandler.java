package unnamed;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JFrame;

/**
 * <b>PasswordCallbackHandler</b> is an utility class that allows to display a password dialog
 * when the password is required by a Security Provider.
 */
public final class PasswordCallbackHandler implements CallbackHandler {
	private JFrame parent = null;
	private String keyStoreName;
	
	/**
	 * Creates a new <b>PasswordCallbackHandler</b>.
	 * 
	 * @param parent the parent frame
	 * @param keyStoreName the key store name
	 */
	public PasswordCallbackHandler(JFrame parent, String keyStoreName) {
		this.parent = parent;
		this.keyStoreName = keyStoreName;
	}

	@Override
	public final void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
            if (!(callbacks[i] instanceof PasswordCallback)) {
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
			final PasswordCallback callback = (PasswordCallback) callbacks[i];
			String title = Messages.format("digiSigner.dialog.password.keyStore.title", "'" + keyStoreName + "'");
			String message = Messages.format("digiSigner.dialog.password.enterKeyStorePassword.msg", keyStoreName);
			PasswordDialog dialog = new PasswordDialog(parent, title, message);
			dialog.setVisible(true);
			// Cancel is turned into KeyStoreAccessException so that the caller can tell it apart
			// from a wrong password and stop prompting.
			if (dialog.isDismissed()) {
				throw new KeyStoreAccessException("Password input for key store " + keyStoreName + 
						" was canceled");
			}
            String password = dialog.getPassword();
            // A null password leaves the callback unset rather than passing an empty array.
            if (password != null) {
                callback.setPassword(password.toCharArray());
            }
		}
	}
}
