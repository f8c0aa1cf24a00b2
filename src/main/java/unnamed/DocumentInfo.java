/*
 * Extends the ICEpdf Document with state for the signing workflow: whether to save over the opened
 * file, the bare file name, change and lock flags, the password entered at opening, and a
 * certification level computed on first use. setFile derives the file name from the document
 * origin, and getSavedFileName builds the output name from it. The wrapped security callback
 * captures the password so that getOwnerPassword can hand it to SignatureVerifier when the level
 * is read from the file.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.SecurityCallback;
import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;

public class DocumentInfo extends Document {
    private static final Logger logger =
            Logger.getLogger(DocumentInfo.class.toString());

    // Uložiť pod pôvodným názvom?
    private boolean overwrite = true;

    // Názov súboru.
    private String fileName = null;

    /**
     * Certifikačná úroveň digi certs.
     */
    private CertificationLevelEnum certificationLevel = null;

    private boolean changed = false;

    private boolean locked = false;

    // The password the document was opened with.
    private String password = null;

    
    /**
     * Used only by getCertificationLevel to read the level from the file on disk.
     */
    private SignatureVerifier certificationReader = new SignatureVerifier();

    // Get / Set
    public final boolean isOverwrite() {
        return this.overwrite;
    }

    public final void setOverwrite(final boolean overwrite) {
        this.overwrite = overwrite;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public final boolean isChanged() {
        return this.changed;
    }

    public final void setChanged(final boolean changed) {
        this.changed = changed;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    @Override
    public void setFile(String filepath) throws PDFException, PDFSecurityException, IOException {
        super.setFile(filepath);
        // Read after super.setFile, so the origin reflects the file just opened.
        String documentOrigin = getDocumentOrigin();
        String name = null;
        // Názov súboru je časť za posledným oddeľovačom cesty.
        if (documentOrigin != null) {
            int index;
            // Takes the last of '/', '\' and the platform separator so that both path styles work;
            // for example, C:\docs\a.pdf yields a.pdf. With no separator the index is -1 and
            // fileName becomes null.
            index = Math.max(Math.max(
            documentOrigin.lastIndexOf("/"),
            documentOrigin.lastIndexOf("\\")),
            documentOrigin.lastIndexOf(File.separator));
            if (index >= 0) {
                name = documentOrigin.substring(index + 1);
            }
        }
        this.fileName = name;
    }

    public final String getSavedFileName() {
        if (this.fileName == null) {
            return null;
        }
        String f = null;
        int i = 0;
        // With overwrite the name is kept. Otherwise the localized signed marker goes in
        // parentheses before the last dot, so a.pdf becomes a(marker).pdf. With overwrite off, a
        // name without a dot yields null.
        if (this.overwrite) {
            f = this.fileName;
        } else if ((i =
                        this.fileName.lastIndexOf(".")) >= 0) {
            final String signed;
            signed =
                    Messages.getString("digiSigner.dialog.saveFile.signed.msg");
            f =
                    this.fileName.substring(0, i) + "(" + signed
                            + ")" +
                            this.fileName.substring(i, this.fileName.length());
        }
        return f;
    }

    // The security handler does not give the password back, so the one the callback answered is kept.
    @Override
    public void setSecurityCallback(final SecurityCallback securityCallback) {
        // Each answer from the caller's callback is stored before being passed on, so the most
        // recent answer is the one kept.
        super.setSecurityCallback(new SecurityCallback() {
            public String requestPassword(Document document) {
                password = securityCallback.requestPassword(document);
                return password;
            }
        });
    }

    public final String getOwnerPassword() {
        // The stored password is returned only when a security manager is present; otherwise the
        // result is null.
        if (this.getSecurityManager() != null) {
            return this.password;
        } else{
            return null;
        }
    }

    // Súbor dokumentu.
    public final File getFile() {
        // A new File is built from the document location on each call.
        return new File(this.getDocumentLocation());
    }

    // A document is certified when its level is not NOT_CERTIFIED.
    public final boolean isCertified() {
        return getCertificationLevel() != CertificationLevelEnum.NOT_CERTIFIED;
    }

    // Certifikačná úroveň sa zistí raz a uloží.
    public final CertificationLevelEnum getCertificationLevel() {
        // Null means not yet computed. A read failure caches NOT_CERTIFIED, so a failed read is
        // not retried.
        if (this.certificationLevel == null) {
            try {
                this.certificationLevel =
                        this.certificationReader.getCertificationLevel(getFile(), getOwnerPassword());
            } catch (Exception e) {
                // nastav to na NOT_CERTIFIED
                certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        return this.certificationLevel;
    }
}
