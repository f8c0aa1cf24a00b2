/*
 * Coordinates the signature-validation and certificate-trust actions of a signature viewer.
 * Buttons registered through the setters send their clicks to actionPerformed. The validate button
 * schedules a validation pass, and the trust button trusts the dialog's certificate after a yes/no
 * confirmation. Results live in a ValidationCache keyed by signature name, and showDetails reads
 * it to choose between opening the dialog at once and running a background task. The dialog,
 * refresher and buttons must be set before the actions that use them run.
 */
package unnamed;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class CertificateController implements ActionListener {
  private SignatureViewerController viewer;
  /**
   * Its validations map is null until populated, and null counts as nothing cached;
   * getSortedValidations and showDetails both then compute afresh.
   */
  public ValidationCache validationCache;
  private CertificateDialog certDialog;
  public SignaturePanel refresher;
  private JButton validateButton;
  private JButton trustButton;

  public CertificateController(SignatureViewerController viewer) {
    this.validationCache = new ValidationCache(this);
    this.viewer = viewer;
  }

  public final void setCertDialog(CertificateDialog certDialog) {
    this.certDialog = certDialog;
  }

  public final void setRefresher(SignaturePanel refresher) {
    this.refresher = refresher;
  }

  /**
   * actionPerformed tells the two buttons apart by identity, so passing the same JButton to both
   * setters would make every click a validate click.
   */
  public final void setValidateButton(JButton button) {
    this.validateButton = button;
    button.addActionListener(this);
  }

  public final void setTrustButton(JButton button) {
    this.trustButton = button;
    button.addActionListener(this);
  }

  public final void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    if (src == null) {
      return;
    }
    try {
      if (src == validateButton) {
        // invokeLater queues the task behind the current click event instead of running it inside
        // this listener.
        SwingUtilities.invokeLater(new ValidateSignaturesTask(this));
      } else if (src == trustButton) {
        String dialogTitle = Messages.getString("digiSigner.dialog.trustCertificate.title");
        String dialogMsg = Messages.getString("digiSigner.dialog.trustCertificate.confirmation.msg");
        int result = JOptionPane.showConfirmDialog(
            this.viewer.getViewerFrame(), dialogMsg, dialogTitle, JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          try {
            // A null dialog or verification throws here and is reported by the catch below as a
            // trust error.
            SignatureVerification verification = this.certDialog.getVerification();
            X509Certificate certificate = verification.certificateData.certificate;
            TrustStore trustStore = TrustStore.getInstance();
            trustStore.trust(certificate);
            // Trusting a certificate can change any signature's outcome, so all cached results are
            // dropped; showDetails below then finds no VALIDATED entry and revalidates this
            // signature through the task path.
            clearValidations();
            trustButton.setEnabled(false);
            showDetails(verification.signatureName);
          } catch (Exception us) {
            ErrorReporter.reportWithOption(
                us, this.viewer.getViewerFrame(), true,
                "digiSigner.dialog.certificateData.trustCertificateError.msg",
                new String[]{});
          }
        }
      }
    } catch (Exception e2) {
      ErrorReporter.reportWithOption(
          e2, this.viewer.getViewerFrame(), true,
          "digiSigner.dialog.error.exception.msg",
          new String[]{e2.getMessage()});
    }
  }

  public final void refresh() {
    this.viewer.showUtilityPanel(refresher);
    validateSignatures();
  }

  final void validateSignatures() {
    try {
      List sources = KeyStoreRegistry.getInstance().getCertificateSources();
      SignatureValidationWorker certTask = new SignatureValidationWorker(
          this.viewer, sources);
      TaskProgressDialog certProgress = new TaskProgressDialog(
          this.viewer.getViewerFrame(), certTask);
      certProgress.start();
    } catch (Exception e) {
      ErrorReporter.reportWithOption(
          e, this.viewer.getViewerFrame(), true,
          "digiSigner.dialog.signatureData.signatureValidationError.msg",
          new String[]{});
    }
  }

  public final void showDetails(String signatureName) {
    try {
      SignatureEntry entry = this.validationCache.validations == null
          ? null
          : (SignatureEntry) this.validationCache.validations.get(signatureName);
      // Only a VALIDATED cache hit reuses the stored verification; a missing entry or one with any
      // other status runs the ViewerController task under a progress dialog instead.
      if (entry == null ||
          entry.getStatus() != SignatureStatusEnum.VALIDATED) {
        ViewerController task = new ViewerController(
            this.viewer, this.certDialog, signatureName);
        TaskProgressDialog progress = new TaskProgressDialog(
            this.viewer.getViewerFrame(), task);
        progress.start();
      } else {
        CertificateDialog dialog = new CertificateDialog(
            this.viewer.getViewerFrame(), this, entry.getVerification());
        dialog.setVisible(true);
      }
    } catch (Exception e) {
      // The failure is stored in the cache and the panel repopulated before the error dialog
      // appears.
      markValidationFailed(signatureName);
      ErrorReporter.reportWithOption(
          e, this.viewer.getViewerFrame(), true,
          "digiSigner.dialog.signatureData.signatureValidationError.msg",
          new String[]{});
    }
  }

  public final List getSortedValidations() {
    if (this.validationCache.validations == null) {
      this.validationCache.populate();
    }
    // The values are copied so sorting leaves the cache untouched; Collections.sort needs the
    // entries to be mutually Comparable, and an empty cache gives an empty list.
    List entries = new ArrayList(this.validationCache.validations.values());
    Collections.sort(entries);
    return entries;
  }

  public final void markValidationFailed(String signatureName) {
    SignatureEntry entry = new SignatureEntry(SignatureStatusEnum.VALIDATION_FAILED);
    validationCache.put(signatureName, entry);
    // refresher must be set, or this throws after the entry is already stored.
    refresher.populateSignatures();
  }

  public final void clearValidations() {
    this.validationCache.validations = null;
    this.refresher.populateSignatures();
  }

  public final DocumentInfo getViewerContent() {
    return this.viewer.getSignedDocument();
  }
}
