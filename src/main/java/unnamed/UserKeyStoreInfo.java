/*
 * Pairs a user key store status with its list of entries, which the one-argument constructor
 * leaves null; isBlank is a standalone string helper.
 */
package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.util.List;

public class UserKeyStoreInfo {
    public UserKeyStoreStatusEnum status;
    public List entries;

    public UserKeyStoreInfo() {
    }
    /**
     * True for null, empty or whitespace-only strings such as "  ".
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public UserKeyStoreInfo(UserKeyStoreStatusEnum status, List entries) {
        this.status = status;
        this.entries = entries;
    }

    public UserKeyStoreInfo(UserKeyStoreStatusEnum status) {
        this.status = status;
        this.entries = null;
    }
}
