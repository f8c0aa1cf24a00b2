/*
 * Reads signatures from PDF files with iText and judges them. Each public method opens its own
 * PdfReader via openReader and closes it in a finally block, rethrowing IOException as
 * ApplicationException. verify hands the reader to verifyReader, which builds a PdfPKCS7 through
 * getPkcs7; updatePkcs7 feeds that object's digest with the signed byte ranges of the file.
 * verifyReader then checks integrity, document coverage, certification level, the signer's chain
 * against the given certificate sources and any timestamp, and gathers the results in a
 * SignatureVerification.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.tsp.TimeStampToken;

public final class SignatureVerifier {
    
    /**
     * Validates chains and reads certificate details; one instance serves every call on this
     * verifier.
     */
    private CertificateChecker checker;

    public SignatureVerifier() {
        checker = new CertificateChecker();
    }

    /**
     * Returns names of signature fields presented in a document.
     *
     * @param document the document to scan for signature fields
     * @param password the optional  password that will be used to read document if it is encrypted
     * @return the names of signature fields or an empty list if no fields found.
     */
    public final List getSignatureNames(File document, String password) {
        try {
            PdfReader reader = openReader(document, password);
            try {
                AcroFields af = reader.getAcroFields();
                return af.getSignatureNames();
            }
            finally {
                reader.close();
            }
        }
        catch (IOException e) {
            throw new ApplicationException("Failed to get signature field names", e);
        }
    }

    /**
     * Checks whether a signature is valid. A signature is valid if:
     *
     * <ul>
     * <li>it does not cover modifications of the document (digest);</li>
     * <li>Given the certificates in its PKCS7 data, there is a certificate path from one of the signing certificates used to sign the document to any one of the
     * the certificates in the given sources.</li>
     * </ul>
     * <p/>
     * The signature certificates (i.e. the signature certificate and all certificates in the signing certificate path) are only tested for validity at the time of
     * signing.
     *
     * @param document      the document containing the signature
     * @param password      the optional  password that will be used to read document if it is encrypted
     * @param signatureName name of signature field. It is assumed that the document contains a signature with the given name.
     * @param sources       the certificate sources against which the signature's certificates are to be checked. In practice, this is
     *                      <code>List<CertificateSource></code>.
     * @return a result of signature validation.
     */
    public final SignatureVerification verify(File document, String password, String signatureName, List sources) {
        try {
            PdfReader reader = openReader(document, password);
            try {
                AcroFields af = reader.getAcroFields();
                return verifyReader(reader, af, signatureName, sources);
            }
            finally {
                reader.close();
            }
        }
        catch (IOException e) {
            throw new ApplicationException("Failed to validate signature", e);
        }
    }

    /**
     * Returns the certification level of a document, or NOT_CERTIFIED if the document is not declared as certified.
     *
     * @param document a document to process
     * @param password the optional  password that will be used to read document if it is encrypted
     * @return certification level of the document
     */
    public final CertificationLevelEnum getCertificationLevel(File document, String password) {
        try {
            PdfReader reader = openReader(document, password);
            try {
                // The reader's numeric level is mapped through toCertificationLevel, so values
                // other than 1, 2 and 3 give NOT_CERTIFIED.
                return toCertificationLevel(reader.getCertificationLevel());
            }
            finally {
                reader.close();
            }
        }
        catch (IOException e) {
            throw new ApplicationException("Failed to determine certification level for document", e);
        }
    }

    private SignatureVerification verifyReader(PdfReader reader, AcroFields af, String signatureName, List sources) {
        try {
            // The PKCS#7 object comes back with its digest already updated over the signed bytes
            // and with name, reason, location and date copied from the signature dictionary.
            PdfPKCS7 pk = getPkcs7(reader, af, signatureName, null);
            SignatureVerification verification = new SignatureVerification();

            String signer = pk.getSignName();
            String reason = pk.getReason();
            String location = pk.getLocation();
            Calendar calendar = pk.getSignDate();
            String digestAlgorithm = pk.getDigestAlgorithm();
            // Compares the digest computed over the signed byte ranges with the signed digest, so
            // false means the covered bytes were changed.
            boolean documentIntact = pk.verify();
            // True when the signature's byte ranges reach the end of the file, so no later
            // revision follows it.
            boolean wholeDocumentCovered = af.signatureCoversWholeDocument(signatureName);

            // The level is read from the signature's own dictionary: /Reference, then its first
            // entry, then that entry's /TransformParams, then /P. A missing link at any step means
            // NOT_CERTIFIED; for example /Reference [<< /TransformParams << /P 2 >> >>] yields
            // CERTIFIED_FORM_FILLING.
            PdfDictionary dictionary = af.getSignatureDictionary(signatureName);
            CertificationLevelEnum certificationLevel;
            if (dictionary == null) {
                certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
            }
            else {
                PdfArray referenceArray = dictionary.getAsArray(PdfName.REFERENCE);
                if (referenceArray == null || referenceArray.size() == 0) {
                    certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
                }
                else {
                    PdfDictionary referenced = referenceArray.getAsDict(0);
                    if (referenced == null) {
                        certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
                    }
                    else {
                        PdfDictionary transform = referenced.getAsDict(PdfName.TRANSFORMPARAMS);
                        if (transform == null) {
                            certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
                        }
                        else {
                            PdfNumber certificationLevelNumber = transform.getAsNumber(PdfName.P);
                            if (certificationLevelNumber == null) {
                                certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
                            }
                            else {
                                certificationLevel = toCertificationLevel(certificationLevelNumber.intValue());
                            }
                        }
                    }
                }
            }

            verification.signatureName = signatureName;
            verification.signer = signer;
            verification.reason = reason;
            verification.location = location;
            verification.signDate = calendar;
            verification.digestAlgorithm = digestAlgorithm;
            verification.documentIntact = documentIntact;
            verification.wholeDocumentCovered = wholeDocumentCovered;
            verification.certificationLevel = certificationLevel;

            Certificate[] certificates = pk.getSignCertificateChain();
            verification.certificates = certificates;
            X509Certificate signingCertificate = pk.getSigningCertificate();
            verification.certificateData = checker.readCertificate(signingCertificate);
            // Remains NOT_IDENTIFIED if sources is empty or every source returns null
            // certificates.
            CertificateStatus signatureCertificateStatus = CertificateStatus.NOT_IDENTIFIED;
            for (Iterator itr = sources.iterator(); itr.hasNext(); ) {
                CertificateSource candidate = (CertificateSource) itr.next();
                List candidateCertificates = candidate.getCertificates();
                // Sources without certificates are skipped and do not change the status.
                if (candidateCertificates == null)
                    continue;
                // The chain is validated at the signing date, so certificates that expired later
                // still pass, as the method contract states.
                signatureCertificateStatus = checker.validateChain(certificates, candidateCertificates, pk.getSignDate(), null);
                // The first source that validates wins and later sources are not tried; if none
                // does, the status of the last source tried is kept.
                if (signatureCertificateStatus == CertificateStatus.OK) {
                    verification.identifiedKeyStoreEntry = candidate;
                    break;
                }
            }
            verification.certCheckSuccessful = (signatureCertificateStatus == CertificateStatus.OK);
            verification.certCheckFailure = signatureCertificateStatus;

            TimeStampToken tst = pk.getTimeStampToken();
            // Checks whether the timestamp token's message imprint matches the signature it is
            // attached to.
            boolean isTimeStampAppliesToDocument = pk.verifyTimestampImprint();
            verification.timeStampPresent = tst != null;
            verification.timeStampAppliesToDocument = isTimeStampAppliesToDocument;

            CertificateStatus timeStampCertificateStatus = CertificateStatus.NOT_IDENTIFIED;
            if (tst != null) {
                // The certificates carried inside the timestamp token itself form the chain to
                // validate.
                CertStore store = tst.getCertificatesAndCRLs("Collection", null);
                Collection certificatesCollection = store.getCertificates(null);
                Certificate timeStampCertificates[] = (Certificate[]) certificatesCollection.toArray(new Certificate[0]);

                //identify TS source, validate it with TS certificates, and use source's certificates for chain validation
                for (Iterator itr = sources.iterator(); itr.hasNext(); ) {
                    CertificateSource tsaCertificateSource = (CertificateSource) itr.next();

                    // User key stores are not used as timestamp authority sources.
                    if (tsaCertificateSource instanceof UserKeyStore) {
                        continue;
                    }

                    //load certificates for the specified source
                    List sourceCertificates = tsaCertificateSource.getCertificates();
                    if (sourceCertificates == null)
                        continue;

                    // The chain is checked at the date held in pk, which at this point is the /M
                    // date from the signature dictionary.
                    timeStampCertificateStatus = checker.validateChain(timeStampCertificates, sourceCertificates, pk.getSignDate(), null);
                    if (timeStampCertificateStatus == CertificateStatus.OK) {
                        break;
                    }
                }

                // A validated timestamp replaces the claimed signing date with the timestamp time;
                // an unvalidated one clears the date so the unconfirmed /M date is not reported.
                if (timeStampCertificateStatus == CertificateStatus.OK) {
                    calendar = pk.getTimeStampDate();
                    verification.signDate = calendar;
                }
                else {
                    verification.signDate = null;
                }
            }
            // False when no token exists, since the status then stays NOT_IDENTIFIED.
            verification.timeStampValid = timeStampCertificateStatus == CertificateStatus.OK;

            return verification;
        }
        catch (GeneralSecurityException e) {
            throw new ApplicationException("Failed to verify signature", e);
        }
        catch (CMSException e) {
            throw new ApplicationException("Failed to verify signature", e);
        }

    }

    private static PdfReader openReader(File inputFile, String password) throws IOException {
        RandomAccessFileOrArray randomFile = new RandomAccessFileOrArray(inputFile.getAbsolutePath(), false, false);
        // The password is turned into bytes with the platform default charset; null means no
        // password.
        byte passwordBytes[] = password != null ? password.getBytes() : null;
        return new PdfReader(randomFile, passwordBytes);
    }

    private static CertificationLevelEnum toCertificationLevel(int certificationLevel) {
        // Numeric certification levels as stored in the document's transform parameters.
        final int PERMISSION_NOT_CERTIFIED = 0;
        final int PERMISSION_NO_CHANGES_ALLOWED = 1;
        final int PERMISSION_FORM_FILLING = 2;
        final int PERMISSION_FORM_FILLING_AND_ANNOTATIONS = 3;

        switch (certificationLevel) {
            case PERMISSION_FORM_FILLING:
                return CertificationLevelEnum.CERTIFIED_FORM_FILLING;
            case PERMISSION_FORM_FILLING_AND_ANNOTATIONS:
                return CertificationLevelEnum.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS;
            case PERMISSION_NO_CHANGES_ALLOWED:
                return CertificationLevelEnum.CERTIFIED_NO_CHANGES_ALLOWED;
            // Covers 0 and any unknown value, for example 4.
            default:
                return CertificationLevelEnum.NOT_CERTIFIED;
        }
    }

    /**
     * Builds the PKCS#7 object for the named field from its signature dictionary, returning null
     * if the field has no such dictionary.
     */
    private PdfPKCS7 getPkcs7(PdfReader reader, AcroFields af, String name, String provider) {
        PdfDictionary v = af.getSignatureDictionary(name);
        if (v == null)
            return null;
        try {
            PdfPKCS7 pk;
            PdfName sub = v.getAsName(PdfName.SUBFILTER);
            PdfString contents = v.getAsString(PdfName.CONTENTS);
            // For the adbe.x509.rsa_sha1 subfilter, the signed data and the certificate are stored
            // separately in /Contents and /Cert; for other subfilters /Contents holds the whole
            // PKCS#7 data.
            if (sub.equals(PdfName.ADBE_X509_RSA_SHA1)) {
                PdfString cert = v.getAsString(PdfName.CERT);
                pk = new NormalizedPdfPKCS7(contents.getOriginalBytes(), cert.getBytes(), provider);
            }
            else
                pk = new NormalizedPdfPKCS7(contents.getOriginalBytes(), provider);

            // Feeding the signed bytes here is what lets pk.verify in verifyReader compare digests
            // later.
            updatePkcs7(v, reader, pk);

            PdfString date = v.getAsString(PdfName.M);
            if (date != null) {
                // /M is a PDF date string decoded into a Calendar; the value from the PKCS#7 data
                // is overridden only when /M is present.
                pk.setSignDate(PdfDate.decode(date.toString()));
            }
            PdfObject nm = PdfReader.getPdfObject(v.get(PdfName.NAME));
            if (nm != null) {
                // /Name may be a text string or a PDF name object; any other type leaves the sign
                // name untouched.
                if (nm.isString()) {
                    pk.setSignName(((PdfString) nm).toUnicodeString());
                }
                else if (nm.isName()) {
                    pk.setSignName(PdfName.decodeName(nm.toString()));
                }
            }
            PdfString reason = v.getAsString(PdfName.REASON);
            if (reason != null) {
                pk.setReason(reason.toUnicodeString());
            }
            PdfString location = v.getAsString(PdfName.LOCATION);
            if (location != null) {
                pk.setLocation(location.toUnicodeString());
            }

            return pk;
        }
        catch (Exception e) {
            // Any failure is wrapped in the unchecked ExceptionConverter.
            throw new ExceptionConverter(e);
        }
    }

    private void updatePkcs7(PdfDictionary v, PdfReader reader, PdfPKCS7 pk) throws IOException {

        // /ByteRange is a flat list of start and length pairs; for example [0 1000 5000 300]
        // digests bytes 0 to 999 and then 5000 to 5299, skipping the gap that holds the signature.
        PdfArray b = v.getAsArray(PdfName.BYTERANGE);
        RandomAccessFileOrArray rf = reader.getSafeFile();
        try {
            // The reader's safe file is reopened before reading and closed in the finally block,
            // with close errors ignored.
            rf.reOpen();
            byte buf[] = new byte[8192];
            for (int k = 0; k < b.size(); ++k) {
                int start = b.getAsNumber(k).intValue();
                // k is advanced a second time here to take the length of the pair, so each pass of
                // the loop consumes two entries.
                int length = b.getAsNumber(++k).intValue();
                rf.seek(start);
                while (length > 0) {
                    // Reads at most 8192 bytes at a time; a read of zero or less ends this range
                    // early.
                    int rd = rf.read(buf, 0, Math.min(length, buf.length));
                    if (rd <= 0)
                        break;
                    length -= rd;
                    pk.update(buf, 0, rd);
                }
            }
        }
        catch (Exception e) {
            throw new ExceptionConverter(e);
        }
        finally {
            try {
                rf.close();
            }
            catch (Exception e) {
            }
        }
    }

}
