/*
 * Holds the outcome of checking one PDF signature. SignatureVerifier.verifyReader fills it field
 * by field, callers read it through its public fields, and toString dumps most fields one per line
 * for debugging.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;

import java.security.cert.Certificate;
import java.util.Calendar;

public final class SignatureVerification {

    public String signatureName;
    public String signer;
    public String reason;
    public String location;
    /**
     * Taken from the signature dictionary's /M entry. When a timestamp is present, this is
     * replaced by the timestamp's date if the timestamp chain validated, or set to null if it did
     * not.
     */
    public Calendar signDate;

    /**
     * Signing certificate chain from the PKCS#7 data; package-private like digestAlgorithm.
     */
    Certificate certificates[];
    public CertificateInfo certificateData;
    String digestAlgorithm;
    public boolean documentIntact;
    public boolean wholeDocumentCovered;
    public CertificationLevelEnum certificationLevel;

    /**
     * True only when some certificate source validated the chain. certCheckFailure then holds OK;
     * otherwise it holds the status from the last source tried, or NOT_IDENTIFIED when no source
     * had certificates.
     */
    public boolean certCheckSuccessful;
    public CertificateStatus certCheckFailure;
    /**
     * The source that validated the signing chain, or null when none did.
     */
    public CertificateSource identifiedKeyStoreEntry;

    public boolean timeStampPresent;
    public boolean timeStampAppliesToDocument;
    /**
     * False whenever no timestamp is present.
     */
    public boolean timeStampValid;

    /**
     * Outputs debug info to a string.
     * @return debug info
     */
    @Override
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("signer = ").append(signer).append("\n");
        stringBuffer.append("reason = ").append(reason).append("\n");
        stringBuffer.append("location = ").append(location).append("\n");
        stringBuffer.append("calendar = ").append(signDate).append("\n");
        stringBuffer.append("certificates = ").append(certificates).append("\n");
        stringBuffer.append("certificateData = ").append(certificateData).append("\n");
        stringBuffer.append("digestAlgorithm = ").append(digestAlgorithm).append("\n");
        stringBuffer.append("isDocumentIntact = ").append(documentIntact).append("\n");
        stringBuffer.append("isWholeDocumentCovered = ").append(wholeDocumentCovered).append("\n");

        stringBuffer.append("certCheckSuccessful = ").append(certCheckSuccessful).append("\n");
        stringBuffer.append("identifiedAgainstKeyStoreId = ").append(identifiedKeyStoreEntry).append("\n");
        stringBuffer.append("certCheckFailureReason = ").append(certCheckFailure).append("\n");

        stringBuffer.append("timeStampFromTSA = ").append(timeStampPresent).append("\n");
        stringBuffer.append("timeStampAppliesToDocument = ").append(timeStampAppliesToDocument).append("\n");

        return stringBuffer.toString();
    }

}
