/*
 * Single shared key store backed by the Windows personal certificate store, loaded through
 * loader.getWindowsCertificates. The display name, type and id are fixed, and the id is derived
 * from the type name. markRemoved and markRestored store the removal flag as a settings property.
 * equals treats any two instances of this class as equal, and hashCode is constant, which keeps
 * the two consistent.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

public final class WindowsMyKeyStore extends AbstractKeyStore {
    private static WindowsMyKeyStore instance = null;

    private WindowsMyKeyStore() {
        super();
    }

    public static WindowsMyKeyStore getInstance() {
        if (instance == null) {
            instance = new WindowsMyKeyStore();
        }
        return instance;
    }

    @Override
    protected final boolean canLoad() {
        // Loading is allowed only from the NOT_LOADED and LOADED states. Any other status blocks
        // it.
        if (status != UserKeyStoreStatusEnum.NOT_LOADED
                && status != UserKeyStoreStatusEnum.LOADED) {
            return false;
        }
        return true;
    }

    @Override
    protected final UserKeyStoreInfo loadKeyStore() {
        return new UserKeyStoreInfo(UserKeyStoreStatusEnum.LOADED, loader.getWindowsCertificates());
    }

    @Override
    public final String getDisplayName() {
        return Messages.getString("digiSigner.dialog.signPdf.common.winKeyStore.label");
    }

    @Override
    public final KeyStoreTypeEnum getType() {
        return KeyStoreTypeEnum.WINDOWS_MY;
    }

    @Override
    protected final String computeId() {
        int hashCode = hashOf(KeyStoreTypeEnum.WINDOWS_MY.toString());
        // Math.abs keeps the minus sign off ordinary negative hash values in the id string.
        return Integer.toString(Math.abs(hashCode));
    }

    @Override
    public final void markRestored() {
        // The flag is stored as the string "true" or "false" under a single settings key.
        settings.setProperty("keyStore.windowsMyKeyStoreRemoved", "false");
    }

    @Override
    public final void markRemoved() {
        settings.setProperty("keyStore.windowsMyKeyStoreRemoved", "true");
    }

    @Override
    public final int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // The result, 31 plus the hash of the type name, is the same for every instance. This
        // matches equals, which compares only the class.
        result = PRIME * result + KeyStoreTypeEnum.WINDOWS_MY.toString().hashCode();
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        return true;
    }
}
