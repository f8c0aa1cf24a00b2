/*
 * Holds per-signature choices read by PdfSigner: dictionary text, certification level, hash,
 * timestamp and proxy settings.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;

public class SigningOptions {
           
    public String reason;

    public String location;

    public String contact;

    public CertificationLevelEnum certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;

    public String timestampUrl;

    public String timestampUser;

    public String timestampPassword;

    public String timestampPolicyOid;

    public String proxyHost;

    /**
     * Used only when proxyHost is non-blank, including for timestamp requests.
     */
    public int proxyPort = 80;

    public HashAlgorithmEnum hashAlgorithm = HashAlgorithmEnum.SHA256;
    
}
