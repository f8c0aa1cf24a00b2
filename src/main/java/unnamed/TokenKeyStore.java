/*
 * Opens a PKCS#11 token as a user key store. loadKeyStore builds a provider from the library file,
 * lists the token's identities while asking for the PIN through the handler, and installs the
 * provider in the JCA Security list only after that succeeds. The token name and library path are
 * saved under numbered "keyStore.*" settings keys, and equality rests on the library file alone.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.CallbackHandler;

/**
 * A key store opened from a token, like a smart card or USB crypto token.
 */
public class TokenKeyStore extends AbstractKeyStore {
	private static final Logger logger = Logger.getLogger(TokenKeyStore.class.toString());
	
	/**
	 * Only listIdentities goes through this instance; createProvider is called statically.
	 */
	private Pkcs11TokenLoader providerLoader = new Pkcs11TokenLoader();
	private String tokenName;
	private File libraryFile;
	/**
	 * Stays null until a load lists identities, so getProvider returns null before then.
	 */
	private Provider provider;
	/**
	 * Asks for the PIN; package-visible so that tests can answer without the password dialog.
	 */
	CallbackHandler handler;

	/**
	 * Creates a new <b>TokenKeyStore</b>.
	 */
	public TokenKeyStore(int id, String tokenName, File libraryFile) {
		super();
		this.id = id;
		this.tokenName = tokenName;
		this.libraryFile = libraryFile;
		// The PIN dialog gets no parent frame.
		this.handler = new PasswordCallbackHandler(null, tokenName);
	}
	
	/**
	 * Creates a new <b>TokenKeyStore</b>.
	 */
	public TokenKeyStore(String tokenName, File libraryFile) {
		// The id is left unset here; saveSettings assigns one.
		super();
		this.tokenName = tokenName;
		this.libraryFile = libraryFile;
		this.handler = new PasswordCallbackHandler(null, tokenName);
	}
	
	@Override
	public final Provider getProvider() {
		return provider;
	}

	@Override
	protected final boolean canLoad() {
		// Loading is allowed only from NOT_LOADED or LOADED; any other status, such as
		// LOADING_FAILED, refuses a reload.
		if (status != UserKeyStoreStatusEnum.NOT_LOADED && status != UserKeyStoreStatusEnum.LOADED) {
			return false;
		} 
		return true;
	}
	
	@Override
	protected final UserKeyStoreInfo loadKeyStore() {
		if (!libraryFile.exists()) {
			Messages.showMessage(null, "digiSigner.dialog.error.title", 
					"digiSigner.dialog.openKeyStore.token.libraryFileNotFoundError.msg", 
					new String[] { tokenName, libraryFile.getPath() });
			return new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADING_FAILED);
		}
		UserKeyStoreInfo info;
		// Only ProcessingException loops: attempts 0 and 1 report the wrong-password message and
		// retry, and the third failure reports the limit of 3 and fails.
		for (int i = 0; true; i++) {
			try {
				// The name has the form "<tokenName>_<abs(library hash)>", so each attempt and
				// each reload of the same library produces the same name.
				String providerName = tokenName + "_" + Math.abs(libraryFile.hashCode());
				Provider provider = Pkcs11TokenLoader.createProvider(providerName, 
						libraryFile);
				List identities = providerLoader.listIdentities(handler, provider);
				this.provider = provider;
				// addProvider ignores a provider whose name is already installed, so the old one
				// is removed first and the new one replaces it.
				Security.removeProvider(provider.getName());
				Security.addProvider(provider);
				info = new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADED, identities);
				break;
			} catch (ValidationException e) {
				// A validation failure is only logged and leaves the store NOT_LOADED, so it can
				// be loaded again.
				logger.log(Level.FINE, e.getMessage(), e);
				info = new UserKeyStoreInfo(UserKeyStoreStatusEnum.NOT_LOADED);
				break;
			} catch (ProcessingException e) {
				if (i < 2) {
					ErrorReporter.report(e, null, "digiSigner.dialog.openKeyStore.wrongPasswordError.msg");
					continue;
				}
				ErrorReporter.report(e, null, "digiSigner.dialog.openKeyStore.wrongPasswordTooOftError.msg", 
						new String[] { Integer.toString(3) } );
				info = new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADING_FAILED);
				break;
			} catch (SigningException e) {
				ErrorReporter.report(e, null, "digiSigner.dialog.openKeyStore.tokenLockedError.msg", 
						new String[] { tokenName });
				info = new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADING_FAILED);
				break;
			} catch (KeyStoreAccessException e) {
				info = new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADING_FAILED);
				break;
			} 
		}
		return info;
	}

	@Override
	public final String getDisplayName() {
		return Messages.format("digiSigner.dialog.signPdf.common.tokenKeyStore.label", tokenName);
	}

	@Override
	public final KeyStoreTypeEnum getType() {
		return KeyStoreTypeEnum.PKCS11;
	}

	@Override
	protected final String computeId() {
		return Integer.toString(Math.abs(hashOf(libraryFile.getAbsolutePath())));
	}

	@Override
	public final void saveSettings() {
		// Takes the next id from the counter, one above the highest stored "keyStore.id." value,
		// and writes four keys under it. removeSettings deletes those same four keys for the
		// current id.
		id = settings.nextKeyStoreId();
		settings.setProperty("keyStore.id." + id, Integer.toString(id));
		settings.setProperty("keyStore.type." + id, KeyStoreTypeEnum.PKCS11.name());
		settings.setProperty("keyStore.tokenName." + id, tokenName);
		settings.setProperty("keyStore.libraryFile." + id, libraryFile.getAbsolutePath());
	}
	
	@Override
	public final void removeSettings() {
		settings.removeProperty("keyStore.id." + id);
		settings.removeProperty("keyStore.type." + id);
		settings.removeProperty("keyStore.tokenName." + id);
		settings.removeProperty("keyStore.libraryFile." + id);
	}

	/**
	 * Only libraryFile counts, so two stores with different token names but the same library are
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((libraryFile == null) ? 0 : libraryFile.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TokenKeyStore other = (TokenKeyStore) obj;
		if (libraryFile == null) {
			if (other.libraryFile != null)
				return false;
		} else if (!libraryFile.equals(other.libraryFile))
			return false;
		return true;
	}
}
