/*
 * Holds the values readCertificate copies out of one X.509 certificate, with key usages as
 * KeyUsageFlag values.
 */
package unnamed;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

public final class CertificateInfo {
    public X509Certificate certificate;
    public DistinguishedName subject;
    public DistinguishedName issuer;
    public Date notBefore;
    public Date notAfter;
    public BigInteger serialNumber;
    public List keyUsages;
}
