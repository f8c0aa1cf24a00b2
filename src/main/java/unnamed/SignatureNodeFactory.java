package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import javax.swing.ImageIcon;

/**
 * Makes the rows of one validated signature in the signature tree. A signature is valid when the
 * signed data is intact and the certificate identified, invalid when the data was changed, and of
 * unknown validity otherwise.
 */
final class SignatureNodeFactory {
    /**
     * The signer, with the icon of the overall verdict; its value is the signature name.
     */
    final SignatureTreeNodeData createSignatureNode(SignatureVerification verification, boolean clickable) {
        String text = Messages.format("digiSigner.dialog.signatureData.signedBy.msg", verification.signer);
        return new SignatureTreeNodeData(verdictIcon(verification), text, verification.signatureName, clickable);
    }

    /**
     * The overall verdict in words.
     */
    final SignatureTreeNodeData createValidityNode(SignatureVerification verification) {
        String verdict;
        // Checked first: a changed document is invalid even when the certificate was identified.
        if (!verification.documentIntact) {
            verdict = "invalid";
        } else if (verification.certCheckSuccessful) {
            verdict = "valid";
        } else {
            verdict = "unknown";
        }
        String text = Messages.getString("digiSigner.dialog.signatureData.validity.overall." + verdict + ".msg");
        return new SignatureTreeNodeData(verdictIcon(verification), text);
    }

    /**
     * Whether the signed data is intact and whether the signature covers the whole document.
     */
    final SignatureTreeNodeData createIntegrityNode(SignatureVerification verification) {
        if (!verification.documentIntact) {
            return new SignatureTreeNodeData(icon("cross_sign.png"),
                    Messages.getString("digiSigner.dialog.signatureData.integrity.modified.msg"));
        } else if (!verification.wholeDocumentCovered) {
            return new SignatureTreeNodeData(icon("warning.png"),
                    Messages.getString("digiSigner.dialog.signatureData.integrity.changedAfterSigning.msg"));
        }
        return new SignatureTreeNodeData(icon("valid.png"),
                Messages.getString("digiSigner.dialog.signatureData.integrity.intact.msg"));
    }

    /**
     * Whether the certificate was identified, or why not, and where the signing time comes from.
     */
    final SignatureTreeNodeData createCertificateNode(SignatureVerification verification) {
        // ok starts from the certificate check; a bad time stamp below turns a success into a
        // warning.
        boolean ok = verification.certCheckSuccessful;
        String text;
        if (ok) {
            text = Messages.getString("digiSigner.dialog.signatureData.certificate.identified.msg");
        } else {
            // Read only when the check failed, when certCheckFailure must be non-null; a constant
            // X reads digiSigner.dialog.signatureData.certificate.status.X.msg.
            String reason = Messages.getString("digiSigner.dialog.signatureData.certificate.status." + verification.certCheckFailure.name() + ".msg");
            text = Messages.format("digiSigner.dialog.signatureData.certificate.notIdentified.msg", reason);
        }
        String timeStamp;
        if (!verification.timeStampPresent) {
            timeStamp = "none";
        } else if (verification.timeStampValid && verification.timeStampAppliesToDocument) {
            timeStamp = "valid";
        } else {
            timeStamp = "invalid";
            ok = false;
        }
        text = text + " " + Messages.getString("digiSigner.dialog.signatureData.timeStamp." + timeStamp + ".msg");
        return new SignatureTreeNodeData(icon(ok ? "valid.png" : "warning.png"), text);
    }

    /**
     * Same rule as createValidityNode, so the icon and the verdict words always agree.
     */
    private static ImageIcon verdictIcon(SignatureVerification verification) {
        if (!verification.documentIntact) {
            return icon("cross_sign.png");
        }
        return icon(verification.certCheckSuccessful ? "valid.png" : "warning.png");
    }

    private static ImageIcon icon(String name) {
        return new ImageIcon(DigiImages.get(name));
    }
}
