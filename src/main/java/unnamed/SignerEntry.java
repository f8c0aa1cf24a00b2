/*
 * Bundles a key store, one private key entry from it and the certificate info read for that
 * entry's certificate; SignerPanel builds these as CertificateTable rows.
 */
package unnamed;

import java.security.KeyStore;

public final class SignerEntry {

    UserKeyStore signer;
    KeyStore.PrivateKeyEntry keyEntry;
    CertificateInfo certificateInfo;

    public SignerEntry(UserKeyStore signer, KeyStore.PrivateKeyEntry privateKeyEntry,
        CertificateInfo certificateInfo) {
        super();
        this.signer = signer;
        this.keyEntry = privateKeyEntry;
        this.certificateInfo = certificateInfo;
    }
}
