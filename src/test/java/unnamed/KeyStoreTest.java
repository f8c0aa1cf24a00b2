/*
 * Tests each kind of user key store (PKCS#12 file, PKCS#11 token, Windows-MY through a registered
 * provider, and the demo store) for the private key entries it gives, its handling of wrong
 * passwords and PINs, and how KeyStoreRegistry is kept in the settings file. makeStore runs
 * keytool three times to build one PKCS#12 file shared by all tests. Passwords and PINs come from
 * CallbackHandlers placed in a store's handler field, and closingDialogs disposes the message
 * dialogs a call opens from a background thread while counting them. The token test needs
 * softhsm2-util, pkcs11-tool and the module at LIB, and deletes its token before and after.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.digi.OSEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;
import standin.mscapi.WindowsStoreStandInProvider;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each kind of user key store gives its private key entries, the error paths of passwords and PINs,
 * and the registry kept in the settings. The error paths open message dialogs: run with a display.
 */
class KeyStoreTest {
	/**
	 * The PKCS#11 module given to both pkcs11-tool and TokenKeyStore.
	 */
	private static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
	/**
	 * The token label the token test creates and deletes.
	 */
	private static final String TOKEN = "KeyStoreTest";

	@TempDir
	static File dir;
	/** A PKCS#12 file holding a valid signing key, an expired one and an encryption-only one. */
	static File storeFile;

	@BeforeAll
	static void makeStore() throws Exception {
		storeFile = new File(dir, "signer.p12");
		// "valid" lasts 30 days with signing key usages; "expired" starts 60 days back and lasted
		// 30, so it ended 30 days ago; "encryption" allows only key encipherment. Only the first
		// should come back as a signing entry.
		keytool("valid", "-validity", "30", "-ext", "KU=digitalSignature,nonRepudiation");
		keytool("expired", "-startdate", "-60d", "-validity", "30");
		keytool("encryption", "-validity", "30", "-ext", "KU=keyEncipherment");
	}

	private static void keytool(String alias, String... options) throws Exception {
		// Each call adds one key pair under its alias to the same file, with the store password
		// "secret".
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-keystore", storeFile.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
				"-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias));
		cmd.addAll(List.of(options));
		run(true, cmd.toArray(new String[0]));
	}

	private static void run(boolean check, String... cmd) throws Exception {
		// Error output is merged so a failure message shows everything, and all output is read
		// before waitFor so the process cannot stall on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// With check false a failing command is ignored, as when deleting a token that may not
		// exist.
		assertTrue(p.waitFor() == 0 || !check, String.join(" ", cmd) + "\n" + out);
	}

	/** Answers every password request with the given text and counts the requests. */
	private static CallbackHandler answer(String password, AtomicInteger asked) {
		// Each call counts as one request; the first callback is taken to be a PasswordCallback.
		return callbacks -> {
			asked.incrementAndGet();
			((PasswordCallback) callbacks[0]).setPassword(password.toCharArray());
		};
	}

	/**
	 * Runs the job while closing the message dialogs it opens; gives how many were opened. A
	 * password dialog must never open: passwords come from the callbacks.
	 */
	private static int closingDialogs(Runnable job) {
		// The closer thread polls every 50 ms and disposes each newly shown dialog once, on the
		// event thread; seen records them for the count.
		List<Window> seen = new ArrayList<>();
		Thread closer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing() && !seen.contains(w)) {
						seen.add(w);
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			job.run();
		} finally {
			// Interrupting ends the loop either through the flag check or through the sleep's
			// InterruptedException.
			closer.interrupt();
		}
		assertFalse(seen.stream().anyMatch(w -> w instanceof PasswordDialog));
		return seen.size();
	}

	private static X509Certificate certificate(Object entry) {
		return (X509Certificate) ((KeyStore.PrivateKeyEntry) entry).getCertificate();
	}

	@Test
	void fileKeyStoreGivesOnlyValidSigningEntries() {
		FileKeyStore store = new FileKeyStore(KeyStoreTypeEnum.PKCS12, storeFile, "secret");
		List entries = store.loadEntries();
		// Of the three keys only the valid signing one is given, and getCertificates lists exactly
		// its certificate.
		assertEquals(1, entries.size());
		assertEquals("CN=valid", certificate(entries.get(0)).getSubjectX500Principal().getName());
		assertEquals(List.of(certificate(entries.get(0))), store.getCertificates());
	}

	@Test
	void fileKeyStoreReportsWrongPasswordAndAsksAfterReset() {
		FileKeyStore store = new FileKeyStore(KeyStoreTypeEnum.PKCS12, storeFile, "wrong");
		// A wrong password gives one message, null entries, the LOADING_FAILED status and null
		// certificates.
		assertEquals(1, closingDialogs(() -> assertNull(store.loadEntries())));
		assertEquals(UserKeyStoreStatusEnum.LOADING_FAILED, store.status);
		assertNull(store.getCertificates());

		// the wrong password is forgotten: the reload asks for it
		AtomicInteger asked = new AtomicInteger();
		// After reset the stored password is gone, so the load asks the handler exactly once.
		store.reset();
		store.handler = answer("secret", asked);
		assertEquals(1, store.loadEntries().size());
		assertEquals(1, asked.get());

		FileKeyStore canceled = new FileKeyStore(KeyStoreTypeEnum.PKCS12, storeFile);
		// A handler throwing KeyStoreAccessException acts as a cancel: the load fails with no
		// message shown.
		canceled.handler = callbacks -> {
			throw new KeyStoreAccessException("canceled");
		};
		assertEquals(0, closingDialogs(() -> assertNull(canceled.loadEntries())));
		assertEquals(UserKeyStoreStatusEnum.LOADING_FAILED, canceled.status);
	}

	@Test
	void tokenKeyStoreAsksThreeTimesThenGivesEntriesWithRightPin() throws Exception {
		String conf = System.getenv("SOFTHSM2_CONF");
		if (conf != null) {
			// When SOFTHSM2_CONF is set, its file is rewritten to keep tokens in a directory
			// beside it with the file backend.
			File tokens = new File(new File(conf).getAbsoluteFile().getParentFile(), "softhsm-tokens");
			tokens.mkdirs();
			Files.writeString(new File(conf).toPath(),
					"directories.tokendir = " + tokens.getAbsolutePath() + "\nobjectstore.backend = file\n");
		}
		run(false, "softhsm2-util", "--delete-token", "--token", TOKEN);
		try {
			run(true, "softhsm2-util", "--init-token", "--free", "--label", TOKEN, "--pin", "1234",
					"--so-pin", "5678");
			// The valid key and its certificate are copied from the PKCS#12 file onto the token
			// under the same id 01 and label, so the token pairs them.
			KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) new FileKeyStore(
					KeyStoreTypeEnum.PKCS12, storeFile, "secret").loadEntries().get(0);
			File key = new File(dir, "key.der");
			File cert = new File(dir, "cert.der");
			// getEncoded gives the PKCS#8 form of the private key and the DER form of the
			// certificate.
			Files.write(key.toPath(), entry.getPrivateKey().getEncoded());
			Files.write(cert.toPath(), entry.getCertificate().getEncoded());
			for (String[] object : new String[][] { { key.getPath(), "privkey" }, { cert.getPath(), "cert" } }) {
				run(true, "pkcs11-tool", "--module", LIB, "--token-label", TOKEN, "--login", "--pin", "1234",
						"--write-object", object[0], "--type", object[1], "--id", "01", "--label", "signer");
			}

			TokenKeyStore store = new TokenKeyStore(TOKEN, new File(LIB));
			AtomicInteger asked = new AtomicInteger();
			store.handler = answer("0000", asked);
			// each wrong PIN is reported; the third ends the tries
			assertEquals(3, closingDialogs(() -> assertNull(store.loadEntries())));
			assertEquals(3, asked.get());
			assertEquals(UserKeyStoreStatusEnum.LOADING_FAILED, store.status);

			store.reset();
			store.handler = answer("1234", asked);
			// After reset the right PIN yields the copied certificate's entry.
			List entries = store.loadEntries();
			assertEquals(1, entries.size());
			assertEquals(entry.getCertificate(), certificate(entries.get(0)));
			// Signing through the store's provider shows the token key can be used; the provider
			// is then removed from Security.
			Signature signature = Signature.getInstance("SHA256withRSA", store.getProvider());
			signature.initSign(((KeyStore.PrivateKeyEntry) entries.get(0)).getPrivateKey());
			signature.update(new byte[] { 1, 2, 3 });
			assertNotNull(signature.sign());
			Security.removeProvider(store.getProvider().getName());
		} finally {
			// The token is deleted even when the test fails.
			run(false, "softhsm2-util", "--delete-token", "--token", TOKEN);
		}
	}

	@Test
	void windowsKeyStoreGivesEntriesThroughStandIn() {
		// The properties name the PKCS#12 file and its password under Windows-MY before the
		// provider is added; the store must then give the same single CN=valid entry as the file
		// store.
		System.setProperty("windows.store.Windows-MY", storeFile.getPath());
		System.setProperty("windows.store.password", "secret");
		Security.addProvider(new WindowsStoreStandInProvider());
		List entries = WindowsMyKeyStore.getInstance().loadEntries();
		assertEquals(1, entries.size());
		assertEquals("CN=valid", certificate(entries.get(0)).getSubjectX500Principal().getName());
	}

	@Test
	void demoKeyStoreGivesEntryValidForYears() throws Exception {
		List entries = DemoKeyStore.getInstance().loadEntries();
		assertEquals(1, entries.size());
		// 20 years in milliseconds; the 20L keeps the product in long range. checkValidity throws
		// if the certificate is not valid at that date.
		certificate(entries.get(0)).checkValidity(new Date(System.currentTimeMillis() + 20L * 365 * 86400000));
	}

	@Test
	void registryKeepsStoresInSettings() {
		ApplicationSettings settings = ApplicationSettings.getInstance();
		// The config directory must exist for settings.save to write the properties file.
		new File(settings.getConfigDir()).mkdirs();
		KeyStoreRegistry registry = KeyStoreRegistry.getInstance();
		// The Windows-MY type is offered exactly when the system is Windows.
		assertEquals(ApplicationSettings.getOperatingSystem() == OSEnum.WINDOWS,
				registry.getAvailableTypes().contains(UserKeyStoreTypeEnum.WINDOWS_MY));

		File library = new File(dir, "token.so");
		registry.add(new FileKeyStore(KeyStoreTypeEnum.PKCS12, storeFile, "secret"));
		registry.add(new TokenKeyStore("token", library));
		registry.add(DemoKeyStore.getInstance());
		settings.save();
		Properties saved = PropertiesFiles.loadProperties(
				settings.getConfigDir() + File.separator + "digiSigner.properties");
		// The saved file holds the absolute paths of the file and the token library, and the demo
		// store flag "true".
		assertTrue(saved.containsValue(storeFile.getAbsolutePath()));
		assertTrue(saved.containsValue(library.getAbsolutePath()));
		assertEquals("true", saved.getProperty("keyStore.demoKeyStoreAdded"));

		// reset rebuilds the list from the settings; the stores are found through equal instances
		// built without a password.
		registry.reset();
		List added = registry.getKeyStores();
		assertTrue(added.contains(new FileKeyStore(KeyStoreTypeEnum.PKCS12, storeFile)));
		assertTrue(added.contains(new TokenKeyStore("token", library)));
		assertTrue(added.contains(DemoKeyStore.getInstance()));
		List sources = registry.getCertificateSources();
		// Certificate sources are the trust store, every added store, and one more source with
		// over ten certificates.
		assertTrue(sources.contains(TrustStore.getInstance()) && sources.containsAll(added));
		// the trusted roots of the Java runtime
		assertTrue(sources.stream().anyMatch(s -> !added.contains(s) && s != TrustStore.getInstance()
				&& ((CertificateSource) s).getCertificates().size() > 10));

		// removed through an equal new instance, as a store is replaced
		registry.remove(new FileKeyStore(KeyStoreTypeEnum.PKCS12, storeFile));
		registry.remove(DemoKeyStore.getInstance());
		settings.save();
		// Removal, save and reset leave only the token store, and the file's path is gone from the
		// saved properties.
		registry.reset();
		List stores = registry.getKeyStores();
		assertFalse(stores.contains(new FileKeyStore(KeyStoreTypeEnum.PKCS12, storeFile)));
		assertFalse(stores.contains(DemoKeyStore.getInstance()));
		assertTrue(stores.contains(new TokenKeyStore("token", library)));
		assertFalse(PropertiesFiles.loadProperties(settings.getConfigDir() + File.separator
				+ "digiSigner.properties").containsValue(storeFile.getAbsolutePath()));
		// The token store is removed so the registry keeps nothing from this test.
		registry.remove(new TokenKeyStore("token", library));
	}
}
