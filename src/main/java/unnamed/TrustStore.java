package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Certificates the user chose to trust, kept as a PKCS#12 file in the settings directory.
 */
public final class TrustStore implements CertificateSource {
    private static final String FILE_NAME = "trustStore.p12";
    /** The file holds public certificates only, so the password guards nothing. */
    private static final String PASSWORD = "trustStore";
    /**
     * Java encrypts the certificates of a PKCS#12 file with its password unless told otherwise;
     * the file is read without a password, so they are saved unencrypted.
     */
    private static final String CERT_PROTECTION_PROPERTY = "keystore.pkcs12.certProtectionAlgorithm";

    private static TrustStore instance = null;

    private CertificateStore loader = new CertificateStore();
    private List certificates;

    private TrustStore() {
    }

    /**
     * This and the methods below are synchronized, so threads share one instance and one list.
     */
    public static synchronized TrustStore getInstance() {
        if (instance == null) {
            instance = new TrustStore();
        }
        return instance;
    }

    private static File getFile() {
        return new File(ApplicationSettings.getInstance().getConfigDir(), FILE_NAME);
    }

    /**
     * Gets the trusted certificates, read from the file the first time; none while there is no
     * file.
     */
    @Override
    public final synchronized List getCertificates() {
        if (certificates == null) {
            File file = getFile();
            if (file.exists()) {
                // Read without a password; the certificates must therefore have been saved
                // unencrypted.
                certificates = loader.loadCertificatesWithoutPassword(file, KeyStoreTypeEnum.PKCS12, null);
            } else {
                certificates = new ArrayList();
            }
        }
        return certificates;
    }

    /**
     * Adds the certificate to the trusted ones and saves them.
     */
    public final synchronized void trust(X509Certificate certificate) {
        // A copy is saved and the cache replaced only after the save returns, so a failed save
        // leaves the cache unchanged.
        List trusted = new ArrayList(getCertificates());
        trusted.add(certificate);
        // The property is global to the JVM; it is set just around the save and cleared in
        // finally, even when the save throws.
        System.setProperty(CERT_PROTECTION_PROPERTY, "NONE");
        try {
            loader.saveCertificates(trusted, getFile(), KeyStoreTypeEnum.PKCS12, PASSWORD);
        } finally {
            System.clearProperty(CERT_PROTECTION_PROPERTY);
        }
        certificates = trusted;
    }
}
