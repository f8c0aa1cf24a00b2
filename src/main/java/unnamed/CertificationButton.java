/*
 * A Swing button that carries a UserKeyStore, set and read by other code through its accessors.
 */
package unnamed;

import javax.swing.JButton;

public class CertificationButton extends JButton {

    private UserKeyStore signer;

    public final UserKeyStore getSigner() {
        return signer;
    }

    public final void setSigner(UserKeyStore signer) {
        this.signer = signer;
    }
}
