package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * A key store opened from a file, like a PKCS#12 file.
 */
public class FileKeyStore extends AbstractKeyStore {
	private KeyStoreTypeEnum type;
	private File file;
	private String password;
	/**
	 * Asks for the password when it is not known; package-visible so that tests can answer without
	 * the password dialog.
	 */
	CallbackHandler handler;

	/**
	 * Creates a <b>FileKeyStore</b> read from the settings; its password is asked when it loads.
	 */
	public FileKeyStore(int id, KeyStoreTypeEnum type, File file) {
		this(type, file);
		this.id = id;
	}

	/**
	 * Creates a <b>FileKeyStore</b> whose password is asked when it loads.
	 */
	public FileKeyStore(KeyStoreTypeEnum type, File file) {
		super();
		this.type = type;
		this.file = file;
		this.handler = new PasswordCallbackHandler(null, file.getName());
	}

	/**
	 * Creates a <b>FileKeyStore</b> with a known password.
	 */
	public FileKeyStore(KeyStoreTypeEnum type, File file, String password) {
		this(type, file);
		this.password = password;
	}

	@Override
	protected final boolean canLoad() {
		// As for tokens, a failed load blocks a new one until the key store is reset.
		return status == UserKeyStoreStatusEnum.NOT_LOADED || status == UserKeyStoreStatusEnum.LOADED;
	}

	@Override
	protected final UserKeyStoreInfo loadKeyStore() {
		try {
			String pass = password;
			if (pass == null) {
				PasswordCallback callback = new PasswordCallback("password", false);
				handler.handle(new Callback[] { callback });
				pass = callback.getPassword() == null ? null : new String(callback.getPassword());
			}
			List entries = loader.loadCertificatesFromFile(file, type, pass);
			// The password is kept, so that later loads do not ask for it again.
			password = pass;
			return new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADED, entries);
		} catch (ProcessingException e) {
			// A wrong password is forgotten, so that the next load after a reset asks again.
			password = null;
			ErrorReporter.report(e, null, "digiSigner.dialog.openKeyStore.wrongPasswordError.msg");
			return new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADING_FAILED);
		} catch (KeyStoreAccessException e) {
			return new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADING_FAILED);
		} catch (UnsupportedCallbackException | IOException e) {
			throw new ApplicationException("Failed to ask the password of " + file.getPath(), e);
		}
	}

	@Override
	public final String getDisplayName() {
		return Messages.format("digiSigner.dialog.signPdf.common.fileKeyStore.label", file.getPath());
	}

	@Override
	public final KeyStoreTypeEnum getType() {
		return type;
	}

	@Override
	protected final String computeId() {
		return Integer.toString(Math.abs(hashOf(file.getAbsolutePath())));
	}

	@Override
	public final void saveSettings() {
		id = settings.nextKeyStoreId();
		settings.setProperty("keyStore.id." + id, Integer.toString(id));
		settings.setProperty("keyStore.type." + id, type.name());
		settings.setProperty("keyStore.file." + id, file.getAbsolutePath());
	}

	@Override
	public final void removeSettings() {
		settings.removeProperty("keyStore.id." + id);
		settings.removeProperty("keyStore.type." + id);
		settings.removeProperty("keyStore.file." + id);
	}

	@Override
	public int hashCode() {
		return file.getAbsoluteFile().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return file.getAbsoluteFile().equals(((FileKeyStore) obj).file.getAbsoluteFile());
	}
}
