/*
 * Turns X.509 certificates into plain CertificateInfo records and decides a CertificateStatus for
 * a signer chain. readCertificate fills subject and issuer through toDistinguishedName and
 * getFieldValues, and maps key usage bits to KeyUsageFlag values. validateChain walks the chain
 * from index 0: checkCertificate tests dates and revocation, then each certificate is anchored in
 * the keystore list by matching key or signature, or else must have a signer elsewhere in the
 * chain. No state is kept between calls.
 */
package unnamed;

import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfPKCS7.X509Name;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CertificateChecker {
	/**
	 * Copies fields without checking the certificate; the validity dates are recorded, not
	 * compared with any time.
	 */
	public final CertificateInfo readCertificate(X509Certificate certificate) {
		CertificateInfo ci;
		ci = new CertificateInfo();
		ci.certificate = certificate;
        ci.subject = toDistinguishedName(PdfPKCS7.getSubjectFields(certificate));
        ci.issuer = toDistinguishedName(PdfPKCS7.getIssuerFields(certificate));
        ci.serialNumber = certificate.getSerialNumber();
        ci.notBefore = certificate.getNotBefore();
        ci.notAfter = certificate.getNotAfter();
        List keyUsages = new ArrayList();
        // getKeyUsage returns null when the certificate has no key usage extension, which leaves
        // the list empty rather than null.
        boolean[] bits = certificate.getKeyUsage();
        if (bits != null) {
	        for (int i = 0; i < bits.length; ++i) {
	            if (bits[i]) {
	                // Bit positions follow the RFC 5280 KeyUsage order, so bits {true, false,
	                // true} yield DIGITAL_SIGNATURE then KEY_ENCIPHERMENT; positions past 8 add
	                // nothing.
	                switch(i) {
	                	case 0: {
	                		keyUsages.add(KeyUsageFlag.DIGITAL_SIGNATURE);
	                        break;
	                	}
	                	case 1: {
	                		keyUsages.add(KeyUsageFlag.NON_REPUDIATION);
	                        break;
	                	}
	                	case 2: {
	                		keyUsages.add(KeyUsageFlag.KEY_ENCIPHERMENT);
	                        break;
	                	}
	                	case 3: {
	                		keyUsages.add(KeyUsageFlag.DATA_ENCIPHERMENT);
	                        break;
	                	}
	                	case 4: {
	                		keyUsages.add(KeyUsageFlag.KEY_AGREEMENT);
	                        break;
	                	}
	                	case 5: {
	                		keyUsages.add(KeyUsageFlag.KEY_CERT_SIGN);
	                        break;
	                	}
	                	case 6: {
	                		keyUsages.add(KeyUsageFlag.CRL_SIGN);
	                        break;
	                	}
	                	case 7: {
	                		keyUsages.add(KeyUsageFlag.ENCIPHER_ONLY);
	                        break;
	                	}
	                	case 8: {
	                		keyUsages.add(KeyUsageFlag.DECIPHER_ONLY);
	                        break;
	                	}
	                }
	            }
	        }
        }
        ci.keyUsages = keyUsages;
        return ci;
    }

    private DistinguishedName toDistinguishedName(X509Name name) {
    	DistinguishedName dn;
    	dn = new DistinguishedName();
    	dn.commonNames = getFieldValues(name, X500Attribute.CN);
    	dn.unitNames = getFieldValues(name, X500Attribute.OU);
    	dn.orgNames = getFieldValues(name, X500Attribute.O);
    	dn.localities = getFieldValues(name, X500Attribute.L);
    	dn.states = getFieldValues(name, X500Attribute.ST);
    	dn.countries = getFieldValues(name, X500Attribute.C);
    	return dn;
    }

    /**
     * Looks the attribute up by its enum name, such as "CN", and returns an empty array when the
     * name has no such field, so DistinguishedName arrays are never null.
     */
    private static String[] getFieldValues(X509Name dn, X500Attribute key) {
    	ArrayList v = dn.getFieldArray(key.name());
    	String[] values;
    	if (v != null) {
    		values = (String[])v.toArray(new String[0]);
    	}
    	else {
    		values = new String[0];
    	}
        return values;
    }

    /**
     * Returns the first non-OK status from checkCertificate. It returns OK as soon as a
     * certificate's public key equals a keystore entry's key, or the certificate verifies under a
     * date-valid keystore certificate. A certificate passing neither test must be signed by
     * another chain member, or the result is NOT_IDENTIFIED. Chain entries are cast to
     * X509Certificate.
     */
    public final CertificateStatus validateChain(java.security.cert.Certificate[] chain,
    	List keystore, Calendar calendar, Collection crls) {
        for (int i = 0; i < chain.length; ++i) {
            X509Certificate cert = (X509Certificate)chain[i];
            CertificateStatus status = checkCertificate(cert, calendar, crls);
            if (status != CertificateStatus.OK) {
                return status;
            }
            // A null keystore or an entry that is not an X509Certificate throws in this block and
            // is caught below. That ends the keystore search for this certificate, so the chain
            // test decides.
            try {
                for (Iterator it = keystore.iterator(); it.hasNext(); ) {
                    X509Certificate certStoreX509 = (X509Certificate)it.next();
                    try {
                    	PublicKey certKey = cert.getPublicKey();
                    	PublicKey certStoreKey = certStoreX509.getPublicKey();
                    	// Equal encoded keys mean the certificate itself is in the keystore, and
                    	// it is accepted without a signature check.
                    	if (Arrays.equals(certKey.getEncoded(), certStoreKey.getEncoded())) {
                    		return CertificateStatus.OK;
                    	}
	                    // Keystore certificates are checked only for dates, since no CRLs are
	                    // passed.
	                    if (checkCertificate(certStoreX509, calendar, null) != CertificateStatus.OK) {
	                        continue;
	                    }
	                    try {
	                        // verify throws unless this key signed the certificate, so reaching
	                        // the return means the keystore certificate issued it.
	                        cert.verify(certStoreX509.getPublicKey());
	                        return CertificateStatus.OK;
	                    }
	                    catch (Exception ex) {
	                    	// not signed by this key store certificate
	                    }
                	}
                	catch (Exception ex) {
                	}
                }
            }
            catch (Exception ex) {
                // fall back to the chain itself
            }
            // Reached only when no keystore entry matched; a signer elsewhere in the chain lets
            // the loop move on to the next certificate.
            if (!hasIssuerInChain(cert, chain)) {
                return CertificateStatus.NOT_IDENTIFIED;
            }
        }
        // Reached for an empty chain, or when every certificate passed its checks, matched no
        // keystore entry and had an issuer inside the chain.
        return CertificateStatus.INVALID_STATE;
    }

    /**
     * Validity is judged at the calendar's time, not the current clock. A null crls collection
     * skips revocation, and the first CRL that revokes the certificate decides.
     */
    public static CertificateStatus checkCertificate(X509Certificate cert, Calendar calendar, Collection crls) {
        try {
            cert.checkValidity(calendar.getTime());
        }
        catch (CertificateNotYetValidException ex1) {
            return CertificateStatus.NOT_YET_VALID;
        }
        catch (CertificateExpiredException ex2) {
            return CertificateStatus.EXPIRED;
        }
        if (crls != null) {
            for (Iterator it = crls.iterator(); it.hasNext();) {
                CRL crl = (CRL)it.next();
                if (crl.isRevoked(cert)) {
                    return CertificateStatus.REVOKED;
                }
            }
        }
        return CertificateStatus.OK;
    }

    private static boolean hasIssuerInChain(X509Certificate cert, java.security.cert.Certificate[] chain) {
        for (int i = 0; i < chain.length; ++i) {
        	// Reference comparison skips the certificate itself, so a lone self-signed certificate
        	// counts as having no issuer.
        	if (cert == chain[i]) {
        		continue;
        	}
            X509Certificate signCert = (X509Certificate)chain[i];
            try {
                cert.verify(signCert.getPublicKey());
                return true;
            }
            catch (Exception ex) {
            	// not signed by this chain certificate
            }
        }
        return false;
    }
}
