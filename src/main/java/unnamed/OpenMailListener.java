/*
 * Handles the open-mail action: takes the current signed document's location, saves a copy into
 * the system temporary directory when that location ends in tmp, then queues a
 * DeferredStringAction with the path on the event thread. Any exception, including a
 * NullPointerException when getSignedDocument returns null, is reported through ErrorReporter.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

final class OpenMailListener implements ActionListener {

    private EmailMenuController menuController;

    OpenMailListener(final EmailMenuController emailMenuController) {
        this.menuController = emailMenuController;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        try {
            final DocumentInfo documentInfo = this.menuController
                    .getSignedDocument();
            final String fileName = documentInfo.getFileName();
            String path = documentInfo.getDocumentLocation();
            // Any location ending in these three letters, such as a .tmp file, is replaced by a
            // copy named after the document's file name and deleted when the JVM exits.
            if (path.endsWith("tmp")) {
                final File tempDir = new File(System
                        .getProperty("java.io.tmpdir"));
                final File file = new File(tempDir, fileName);
                file.deleteOnExit();
                this.menuController.saveDocumentTo(file);
                path = file.getAbsolutePath();
            }
            final DeferredStringAction action = new DeferredStringAction(
                    this.menuController, path);
            SwingUtilities.invokeLater(action);
        } catch (final Exception e) {
            ErrorReporter.reportWithOption(e, this.menuController
                    .getViewerFrame(), true,
                    "digiSigner.dialog.email.openMailClientError.msg",
                    new String[0]);
        }
    }
}
