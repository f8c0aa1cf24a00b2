/*
 * Stand-in for the Windows certificate store (the JDK's SunMSCAPI provider, present only on Windows):
 * serves the key store types "Windows-MY" and "Windows-ROOT" over PKCS#12 files, so that the code
 * reading the Windows stores runs on other systems. The file of a type is named by the system
 * property "windows.store.Windows-MY" or "windows.store.Windows-ROOT", its password by
 * "windows.store.password". Installed with Security.addProvider where needed (tests).
 */
package standin.mscapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * The provider maps each type name to a nested class whose no-argument constructor passes that
 * name on; on load, StoreSpi reads the system property ending in that name and passes every read
 * to an inner PKCS12 KeyStore, using the shared store password for the file and for every key.
 */
public final class WindowsStoreStandInProvider extends Provider {

	public WindowsStoreStandInProvider() {
		super("WindowsStoreStandIn", "1.0", "Stand-in for the Windows certificate store");
		put("KeyStore.Windows-MY", MyStore.class.getName());
		put("KeyStore.Windows-ROOT", RootStore.class.getName());
	}

	public static final class MyStore extends StoreSpi {
		public MyStore() {
			super("Windows-MY");
		}
	}

	public static final class RootStore extends StoreSpi {
		public RootStore() {
			super("Windows-ROOT");
		}
	}

	/**
	 * Like the Windows store, it is loaded without a stream or password and gives its keys
	 * without a key password.
	 */
	static class StoreSpi extends KeyStoreSpi {
		private final String type;
		private KeyStore store;
		private char[] password;

		StoreSpi(String type) {
			this.type = type;
		}

		@Override
		public void engineLoad(InputStream stream, char[] ignored)
				throws IOException, NoSuchAlgorithmException, CertificateException {
			String file = System.getProperty("windows.store." + type);
			password = System.getProperty("windows.store.password", "").toCharArray();
			try {
				store = KeyStore.getInstance("PKCS12");
			} catch (KeyStoreException e) {
				throw new IOException(e);
			}
			if (file == null) {
				store.load(null, null);
				return;
			}
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, password);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] ignored)
				throws NoSuchAlgorithmException, UnrecoverableKeyException {
			try {
				return store.getKey(alias, password);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			try {
				return store.getCertificateChain(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			try {
				return store.getCertificate(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return new Date();
		}

		@Override
		public Enumeration<String> engineAliases() {
			try {
				return store.aliases();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			try {
				return store.containsAlias(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public int engineSize() {
			try {
				return store.size();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			try {
				return store.isKeyEntry(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			try {
				return store.isCertificateEntry(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			try {
				return store.getCertificateAlias(cert);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Writes are always refused here, whereas the JDK's SunMSCAPI stores can add and delete
		 * entries in the real Windows store.
		 */
		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] pass, Certificate[] chain)
				throws KeyStoreException {
			throw new KeyStoreException("The Windows store stand-in is read-only");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
				throws KeyStoreException {
			throw new KeyStoreException("The Windows store stand-in is read-only");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("The Windows store stand-in is read-only");
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			throw new KeyStoreException("The Windows store stand-in is read-only");
		}

		@Override
		public void engineStore(OutputStream stream, char[] pass) throws IOException {
			throw new IOException("The Windows store stand-in is read-only");
		}
	}
}
