/*
 * Pairs a key store with a list of its certificates in final fields; the list reference is kept as
 * given.
 */
package unnamed;

import java.util.List;

public final class SignerGroup {

    public final UserKeyStore signer;
    public final List certificates;

    public SignerGroup(UserKeyStore signer, List certificates) {
        super();
        this.signer = signer;
        this.certificates = certificates;
    }
}
