/*
 * Shared source of trusted certificates from the Windows root store. It loads the store once,
 * filters it through CertificateStore.getTrustedCertificates and caches the list.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.security.KeyStore;
import java.util.List;

public final class WindowsRootKeyStore implements CertificateSource {
    private static WindowsRootKeyStore instance = null;

    private CertificateStore keyStoreLoader = new CertificateStore();
    private List cachedCertificates;

    private WindowsRootKeyStore() {
        super();
    }

    public static WindowsRootKeyStore getInstance() {
        if (instance == null) {
            instance = new WindowsRootKeyStore();
        }
        return instance;
    }

    @Override
    public final List getCertificates() {
        // The cache is tested for null, so if the filter ever returns null, the next call loads
        // the store again.
        if (cachedCertificates == null) {
            KeyStore keyStore = keyStoreLoader.loadWindowsKeyStore(KeyStoreTypeEnum.WINDOWS_ROOT);
            cachedCertificates = CertificateStore.getTrustedCertificates(keyStore);
        }
        return cachedCertificates;
    }
}
