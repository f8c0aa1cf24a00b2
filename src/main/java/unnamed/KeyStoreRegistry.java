package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.digi.OSEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the key stores the user registered, read from and written to the settings, and gives
 * the certificate sources used to validate signatures.
 */
public final class KeyStoreRegistry {
	private static KeyStoreRegistry instance = null;

	private ApplicationSettings settings = ApplicationSettings.getInstance();
	private CertificateStore loader = new CertificateStore();
	private List keyStores;

	/**
	 * The trusted roots of the Java runtime, read once.
	 */
	private CertificateSource javaRoots = new CertificateSource() {
		private List certificates;

		@Override
		public List getCertificates() {
			// Loaded on first use only; later calls return the same list, so cacerts is not read
			// again while running.
			if (certificates == null) {
				certificates = CertificateStore.getTrustedCertificates(loader.loadCacertsKeyStore());
			}
			return certificates;
		}
	};

	private KeyStoreRegistry() {
	}

	public static KeyStoreRegistry getInstance() {
		if (instance == null) {
			instance = new KeyStoreRegistry();
		}
		return instance;
	}

	/**
	 * Gets the kinds of key store this machine can open; the Windows store only on Windows.
	 *
	 * @return the UserKeyStoreTypeEnum values
	 */
	public List getAvailableTypes() {
		List types = new ArrayList();
		if (ApplicationSettings.getOperatingSystem() == OSEnum.WINDOWS) {
			types.add(UserKeyStoreTypeEnum.WINDOWS_MY);
		}
		types.add(UserKeyStoreTypeEnum.DEMO);
		types.add(UserKeyStoreTypeEnum.FILE);
		types.add(UserKeyStoreTypeEnum.TOKEN);
		return types;
	}

	/**
	 * Gets the registered key stores, read from the settings the first time.
	 *
	 * @return the UserKeyStores
	 */
	public List getKeyStores() {
		// Read once; changes made to the settings elsewhere are seen only after reset().
		if (keyStores == null) {
			keyStores = readKeyStores();
		}
		return keyStores;
	}

	/**
	 * Registers in memory first, then lets the key store save its own settings.
	 */
	public void add(UserKeyStore keyStore) {
		getKeyStores().add(keyStore);
		keyStore.saveSettings();
	}

	/**
	 * Removes the registered key store equal to the given one, with its settings.
	 */
	public void remove(UserKeyStore keyStore) {
		// indexOf goes by equals, so an equal but separate instance still finds the registered
		// one.
		int i = getKeyStores().indexOf(keyStore);
		if (i >= 0) {
			// The registered instance holds the settings id, which an equal new instance lacks.
			UserKeyStore registered = (UserKeyStore) keyStores.remove(i);
			registered.removeSettings();
		}
	}

	/**
	 * Drops the key stores, so that they are read anew from the settings.
	 */
	public void reset() {
		keyStores = null;
	}

	/**
	 * Gets the certificate sources for validation: the trust store, the trusted roots of the Java
	 * runtime, the Windows root store on Windows and the registered key stores.
	 *
	 * @return the CertificateSources
	 */
	public List getCertificateSources() {
		List sources = new ArrayList();
		sources.add(TrustStore.getInstance());
		sources.add(javaRoots);
		if (ApplicationSettings.getOperatingSystem() == OSEnum.WINDOWS) {
			sources.add(WindowsRootKeyStore.getInstance());
		}
		sources.addAll(getKeyStores());
		return sources;
	}

	private List readKeyStores() {
		List list = new ArrayList();
		// The Windows personal store is listed by default unless the user removed it; the demo
		// store only once added.
		if (ApplicationSettings.getOperatingSystem() == OSEnum.WINDOWS
				&& !settings.getBooleanProperty("keyStore.windowsMyKeyStoreRemoved")) {
			list.add(WindowsMyKeyStore.getInstance());
		}
		if (settings.getBooleanProperty("keyStore.demoKeyStoreAdded")) {
			list.add(DemoKeyStore.getInstance());
		}
		List ids = new ArrayList();
		for (Iterator i = settings.getPropertyNames().iterator(); i.hasNext();) {
			String name = (String) i.next();
			// Each registered key store has a keyStore.id.* entry holding its numeric id; a
			// non-numeric value throws NumberFormatException.
			if (name.startsWith("keyStore.id.")) {
				ids.add(Integer.valueOf(settings.getProperty(name)));
			}
		}
		// Sorted so the list follows the numeric ids, not the order the property names come in.
		Collections.sort(ids);
		for (Iterator i = ids.iterator(); i.hasNext();) {
			int id = ((Integer) i.next()).intValue();
			String type = settings.getProperty("keyStore.type." + id);
			// Per-id keys, e.g. id 3 reads keyStore.type.3 and keyStore.file.3; ids of any other
			// type are skipped.
			if (KeyStoreTypeEnum.PKCS11.name().equals(type)) {
				list.add(new TokenKeyStore(id, settings.getProperty("keyStore.tokenName." + id),
						new File(settings.getProperty("keyStore.libraryFile." + id))));
			} else if (KeyStoreTypeEnum.PKCS12.name().equals(type)) {
				list.add(new FileKeyStore(id, KeyStoreTypeEnum.PKCS12,
						new File(settings.getProperty("keyStore.file." + id))));
			}
		}
		return list;
	}
}
