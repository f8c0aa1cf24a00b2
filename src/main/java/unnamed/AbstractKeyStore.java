package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the user key stores: keeps the load status and the entries of the last load.
 */
public abstract class AbstractKeyStore implements UserKeyStore {
	protected int id;
	protected UserKeyStoreStatusEnum status = UserKeyStoreStatusEnum.NOT_LOADED;
	protected ApplicationSettings settings = ApplicationSettings.getInstance();
	protected CertificateStore loader = new CertificateStore();
	private List entries;

	protected AbstractKeyStore() {
	}

	/**
	 * Tells whether the key store may be (re)loaded in its present status.
	 */
	protected abstract boolean canLoad();

	/**
	 * Loads the key store and gives its status and private key entries.
	 */
	protected abstract UserKeyStoreInfo loadKeyStore();

	protected abstract String computeId();

	protected int hashOf(String value) {
		return value.hashCode();
	}

	@Override
	public List loadEntries() {
		if (canLoad()) {
			UserKeyStoreInfo info = loadKeyStore();
			status = info.status;
			entries = info.entries;
		}
		return entries;
	}

	@Override
	public void reset() {
		status = UserKeyStoreStatusEnum.NOT_LOADED;
		entries = null;
	}

	/**
	 * The default providers serve the keys of this key store.
	 */
	@Override
	public Provider getProvider() {
		return null;
	}

	/**
	 * Gives the certificates of the loaded entries, or null when the key store is not loaded.
	 */
	@Override
	public List getCertificates() {
		if (status != UserKeyStoreStatusEnum.LOADED) {
			return null;
		}
		List certificates = new ArrayList();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) i.next();
			certificates.add(entry.getCertificate());
		}
		return certificates;
	}

	@Override
	public void saveSettings() {
		markRestored();
	}

	@Override
	public void removeSettings() {
		markRemoved();
	}

	/**
	 * Records in the settings that this key store is in use.
	 */
	public void markRestored() {
	}

	/**
	 * Records in the settings that this key store was removed.
	 */
	public void markRemoved() {
	}
}
