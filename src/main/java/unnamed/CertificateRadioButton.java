package unnamed;

import java.security.KeyStore;

import javax.swing.JRadioButton;

public final class CertificateRadioButton extends JRadioButton {
    
    private UserKeyStore certificate;
    
    private KeyStore.PrivateKeyEntry keyEntry;

    public CertificateRadioButton() {
	}
    
    public CertificateRadioButton(UserKeyStore certificate, KeyStore.PrivateKeyEntry keyEntry) {
        this.certificate = certificate;
        this.keyEntry = keyEntry;
    }
    
    public final UserKeyStore getCertificate() {
        return certificate;
    }
    
    public final KeyStore.PrivateKeyEntry getKeyEntry() {
        return keyEntry;
    }
    
}
