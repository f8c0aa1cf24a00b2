package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.icepdf.ri.common.views.DocumentViewModel;

/***
 * Worker for signing PDF document.
 */
public final class DocumentSigningWorker extends SwingWorker {
    private static final Logger log = Logger.getLogger(SwingWorker.class.toString());
    
    /** Controller the worker is running for.*/
    SignatureViewerController controller;
    private SigningParameters params;
    private DocumentInfo document;
    
    /** Password the document was opened with.*/
    private String password;
    
    private PdfSigner signingEngine = new PdfSigner();
    
    /***
     * Initializes a new instance of the document signing worker.
     * @param controller the controller of the viewer.
     * @param params the signing parameters.
     */
    public DocumentSigningWorker(SignatureViewerController controller, SigningParameters params) {
        this.controller = controller;
        this.params = params;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    protected final void done() {
        try {
          // get() returns the temp file from doInBackground, or throws if signing failed.
          File signedDocument = (File)get();

          // Open the resulting file as a new document
          controller.reopenDocumentWithPassword(signedDocument.getAbsolutePath(), password);
          controller.clearSignatureView();
          
          // set document as modified if a watermark is shown or the source
          // document was already modified
          if (params.showWatermark || document.isChanged()) {
              DocumentInfo signedDoc = controller.getSignedDocument();
              signedDoc.setChanged(true);
          }

          // invisible signatures will be not displayed in PDF document
          // but the fact about their data we will notify by message window
          if (params.appearanceMode == FieldDisplayMode.INVISIBLE) {
              SwingUtilities.invokeLater(new SigningSuccessNotifier(this));
          }
      } catch (Exception ee) {
          // Invoke later to ensure that the GUI is in the "ready" state
          // before showing the window.
          SwingUtilities.invokeLater(new SigningErrorNotifier(this, ee));
      } finally {
          // Controls disabled at the start of doInBackground are re-enabled here on every outcome,
          // success or failure, but only if a document is open.
          try {
              // possibly controller does not yet open any document
              if (controller.getSignedDocument() != null) {
                  controller.enableSignatureControls();
                  // if signature is not invisible field is in condition to be
                  // shown in document, therefore it must be rendered to be
                  // displayed
                  if (params.appearanceMode != FieldDisplayMode.INVISIBLE) {
                      controller.clearSelection(params.pageIndex);
                  }
              }
          } catch (Exception ee) {
              // A failure while restoring controls is only logged, so that it does not hide the
              // earlier result or error.
              log.log(Level.SEVERE, ee.getMessage(), ee);
          }        
      }
    }    
    
    /***
     * {@inheritDoc}
     */
    @Override
    protected final Object doInBackground() throws IOException {
        // Perform the signing with the parameters.
        controller.setDocumentToolMode(DocumentViewModel.DISPLAY_TOOL_PAN);
        controller.disableSignatureControls();
        
        File signedFile;
        
        // Create the temp file.
        signedFile = File.createTempFile("digiSignerTempFile", ".tmp");
        signedFile.deleteOnExit();

        document = controller.getSignedDocument();
        
        File inFile = document.getFile();
        password = document.getOwnerPassword();

        // The source file is read and the signed result is written into the temp file.
        signingEngine.signPdf(inFile, signedFile, password, params);
        
        return signedFile;
    }
}
