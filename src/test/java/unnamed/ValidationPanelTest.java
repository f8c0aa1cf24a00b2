/*
 * Exercises the signatures tab end to end on real files: ValidationTest builds a signed, a plain
 * and a byte-damaged PDF, a SignatureViewerController opens each, and a SignaturePanel built on
 * that viewer's certificate controller is read back through its JTree. Validation runs
 * synchronously by calling the worker's doInBackground on the test thread. Dialogs opened on the
 * event thread are found by polling the open windows, and the test thread drives their buttons.
 * The helpers walk Swing containers depth-first, so the tab's tree and buttons can be found
 * without knowing the panel's layout.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Signatures tab of the viewer: listing, validating all, and the details link. */
class ValidationPanelTest {

    /**
     * Depth-first search that returns the first JTree found, checking each child before the next
     * sibling, or null when the container holds none.
     */
    static JTree tree(Container c) {
        for (Component child : c.getComponents()) {
            JTree found = child instanceof JTree ? (JTree) child
                    : child instanceof Container ? tree((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The top rows of the tab and, for each, its child rows; none when it shows a message. */
    static List rows(SignaturePanel panel) {
        List rows = new ArrayList();
        JTree tree = tree(panel);
        if (tree == null) {
            return rows;
        }
        // Each direct child of the root is one signature; its own children are the detail rows, so
        // a signature with four details gives a list of five user objects.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            List row = new ArrayList();
            row.add(node.getUserObject());
            for (int j = 0; j < node.getChildCount(); j++) {
                row.add(((DefaultMutableTreeNode) node.getChildAt(j)).getUserObject());
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Column 0 is the signature row itself and columns from 1 are its detail rows; each cell is
     * cast to SignatureTreeNodeData, so it fails on any other user object.
     */
    static String text(List rows, int row, int column) {
        return ((SignatureTreeNodeData) ((List) rows.get(row)).get(column)).text;
    }

    /**
     * A message key, compared through Messages.getString so the assertions hold in any language
     * the bundle resolves to.
     */
    static final String NOT_VALIDATED = "digiSigner.dialog.signatureData.validity.overall.notValidated.msg";

    @TempDir
    File dir;

    @Test
    void tabListsValidatesAndOpensDetails() throws Exception {
        // signedPdf writes into ValidationTest.dir, which is only filled by JUnit when that class
        // runs, so it is pointed at this test's temporary directory; setUp registers the BC
        // provider that certificate generation needs.
        ValidationTest.dir = dir;
        ValidationTest.setUp();
        File signed = ValidationTest.signedPdf("tab", new X509Certificate[1]);
        File plain = new File(signed.getParent(), "plain.pdf");
        Files.write(plain.toPath(), ValidationTest.plainPdf());
        SignatureViewerController viewer = new SignatureViewerController();
        // The panel gets the viewer's certificate controller and no document, yet its rows follow
        // whatever the viewer opens, so it is driven by that controller.
        SignaturePanel panel = new SignaturePanel(viewer.getCertificateController());

        // Opening goes through the event thread and invokeAndWait, so the tree is complete when
        // the rows are read.
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(signed.getPath()));
        List rows = rows(panel);
        assertEquals(1, rows.size());
        assertEquals(Messages.getString(NOT_VALIDATED), text(rows, 0, 0));

        // doInBackground is called directly rather than through execute, so validation finishes on
        // this thread before the next line reads the rows.
        new SignatureValidationWorker(viewer, KeyStoreRegistry.getInstance().getCertificateSources()).doInBackground();
        rows = rows(panel);
        // Five entries: the signature row plus four detail rows; the fifth, at index 4, is the
        // clickable details link whose value is the field name.
        assertEquals(5, ((List) rows.get(0)).size());
        assertTrue(text(rows, 0, 0).contains("Test Signer tab"));
        SignatureTreeNodeData link = (SignatureTreeNodeData) ((List) rows.get(0)).get(4);
        assertTrue(link.clickable);
        assertEquals("Signature1", link.value);

        // another document lists its own signatures: none
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(plain.getPath()));
        assertTrue(rows(panel).isEmpty());

        // a signature that cannot be read shows as failed
        byte[] bytes = Files.readAllBytes(signed.toPath());
        // "/Contents <" has 11 characters, so the index lands on the first hex digit of the
        // signature value; overwriting eight digits with '0' leaves the file parseable but the
        // signature unreadable.
        int contents = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("/Contents <") + 11;
        for (int i = 0; i < 8; i++) {
            bytes[contents + i] = '0';
        }
        File broken = new File(signed.getParent(), "broken.pdf");
        Files.write(broken.toPath(), bytes);
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(broken.getPath()));
        new SignatureValidationWorker(viewer, KeyStoreRegistry.getInstance().getCertificateSources()).doInBackground();
        assertEquals(Messages.getString("digiSigner.dialog.signatureData.validity.overall.validationFailed.msg"),
                text(rows(panel), 0, 0));

        // the details link of a signature not yet validated validates it and opens its certificate
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(signed.getPath()));
        assertEquals(Messages.getString(NOT_VALIDATED), text(rows(panel), 0, 0));
        // invokeLater lets this thread go on to poll for the dialog instead of waiting for
        // showDetails to return.
        SwingUtilities.invokeLater(() -> viewer.getCertificateController().showDetails("Signature1"));
        CertificateDialog dialog = (CertificateDialog) shown(CertificateDialog.class, null);
        assertEquals("Signature1", dialog.getVerification().signatureName);
        assertFalse(dialog.getVerification().certCheckSuccessful);
        // Opening the details validated the signature, which the tab shows by growing its detail
        // rows.
        assertEquals(5, ((List) rows(panel).get(0)).size());

        // trusting its certificate revalidates it and shows it identified
        JButton trust = button(dialog, Messages.getString("digiSigner.dialog.certificateData.button.trustCertificate.label"));
        assertTrue(trust.isEnabled());
        SwingUtilities.invokeLater(trust::doClick);
        // The confirmation is looked up as a JDialog other than the certificate dialog; shown
        // skips CertificateDialog instances for this type, so the confirmation is what is found.
        JDialog confirm = (JDialog) shown(JDialog.class, dialog);
        // The option pane is the first component of the dialog's content pane, and setting its
        // value to YES answers the question as a click would.
        SwingUtilities.invokeAndWait(() -> ((JOptionPane) confirm.getContentPane().getComponent(0))
                .setValue(JOptionPane.YES_OPTION));
        // Trusting replaces the dialog with a new CertificateDialog over a fresh verification, and
        // the old one is disposed, which isDisplayable checks.
        CertificateDialog trusted = (CertificateDialog) shown(CertificateDialog.class, dialog);
        assertTrue(trusted.getVerification().certCheckSuccessful);
        assertFalse(dialog.isDisplayable());
        // Column 3 is the certificate row: the identified message followed by the no time stamp
        // message, joined by one space.
        assertEquals(Messages.getString("digiSigner.dialog.signatureData.certificate.identified.msg")
                + " " + Messages.getString("digiSigner.dialog.signatureData.timeStamp.none.msg"), text(rows(panel), 0, 3));
        // Disposing the dialog keeps its window out of Window.getWindows for later searches.
        SwingUtilities.invokeAndWait(trusted::dispose);
    }

    /** Waits for a visible window of that type other than the one given. */
    static Window shown(Class type, Window other) throws Exception {
        // Polls at most 200 times, 50 ms apart, so it waits about ten seconds before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w != other && w.isVisible()
                        && (type != JDialog.class || !(w instanceof CertificateDialog))) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Depth-first search for the first button whose text equals the label exactly; null when none
     * matches.
     */
    static JButton button(Container c, String label) {
        for (Component child : c.getComponents()) {
            JButton found = child instanceof JButton && label.equals(((JButton) child).getText()) ? (JButton) child
                    : child instanceof Container ? button((Container) child, label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
