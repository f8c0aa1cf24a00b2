package unnamed;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;

/**
 * Validation state of one signature of the open document, with the verification once it is
 * validated. Entries sort by the signature name the cache holds them under.
 */
public final class SignatureEntry implements Comparable {
    private SignatureStatusEnum status;
    private SignatureVerification verification;
    /** Set by ValidationCache.put. */
    String name;

    public SignatureEntry(SignatureStatusEnum status) {
        // No verification yet, so getVerification returns null.
        this(status, null);
    }

    public SignatureEntry(SignatureStatusEnum status, SignatureVerification verification) {
        this.status = status;
        this.verification = verification;
    }

    public final SignatureStatusEnum getStatus() {
        return status;
    }

    public final SignatureVerification getVerification() {
        return verification;
    }

    /**
     * Both entries need name set by ValidationCache.put, or this throws NullPointerException;
     * ordering is case-sensitive String order.
     */
    public final int compareTo(Object other) {
        return name.compareTo(((SignatureEntry) other).name);
    }
}
