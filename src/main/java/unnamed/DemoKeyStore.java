/*
 * Supplies a single, lazily created key store backed by a PKCS#12 resource beside the class; each
 * permitted load reads that resource with the fixed password, and whether it is added is a boolean
 * setting.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

/**
 * The built-in demo key store: a PKCS#12 resource shipped with the program, with one key and its
 * self-signed certificate, for trying out signing.
 */
public final class DemoKeyStore extends AbstractKeyStore {
	private static DemoKeyStore instance = null;

	private static final String RESOURCE = "demo.p12";
	private static final String PASSWORD = "demo1234";

	private DemoKeyStore() {
		super();
	}

	public static DemoKeyStore getInstance() {
		if (instance == null) {
			instance = new DemoKeyStore();
		}
		return instance;
	}

	@Override
	protected final boolean canLoad() {
		// A LOADING_FAILED status blocks reloading until reset, and loadEntries then returns the
		// entries it already has.
		return status == UserKeyStoreStatusEnum.NOT_LOADED || status == UserKeyStoreStatusEnum.LOADED;
	}

	@Override
	protected final UserKeyStoreInfo loadKeyStore() {
		return new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADED, loader.loadCertificatesFromUrl(
				DemoKeyStore.class.getResource(RESOURCE), KeyStoreTypeEnum.PKCS12, PASSWORD));
	}

	@Override
	public final String getDisplayName() {
		return Messages.getString("digiSigner.dialog.signPdf.common.demoKeyStore.label");
	}

	@Override
	public final KeyStoreTypeEnum getType() {
		return KeyStoreTypeEnum.PKCS12;
	}

	@Override
	protected final String computeId() {
		// The id depends only on the resource name, so it is the same on every run.
		return Integer.toString(Math.abs(hashOf(RESOURCE)));
	}

	@Override
	public final void markRestored() {
		// The base saveSettings calls this; removeSettings calls markRemoved.
		settings.setProperty("keyStore.demoKeyStoreAdded", "true");
	}

	@Override
	public final void markRemoved() {
		settings.setProperty("keyStore.demoKeyStoreAdded", "false");
	}
}
