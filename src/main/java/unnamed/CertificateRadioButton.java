/*
 * Radio button that carries the user key store and private key entry it stands for, so a selection
 * can be turned back into a signing key; the no-argument constructor leaves both null.
 */
package unnamed;

import java.security.KeyStore;

import javax.swing.JRadioButton;

public final class CertificateRadioButton extends JRadioButton {
    
    private UserKeyStore keyStore;
    
    private KeyStore.PrivateKeyEntry keyEntry;

    public CertificateRadioButton() {
	}
    
    public CertificateRadioButton(UserKeyStore keyStore, KeyStore.PrivateKeyEntry keyEntry) {
        this.keyStore = keyStore;
        this.keyEntry = keyEntry;
    }
    
    public final UserKeyStore getKeyStore() {
        return keyStore;
    }
    
    public final KeyStore.PrivateKeyEntry getKeyEntry() {
        return keyEntry;
    }
    
}
