/*
 * Opens the viewer on the generated test PDF once for the whole class and drives the sign dialog
 * through it: one full signing in demo mode, and closing the dialog three ways after drawing a
 * rectangle. open reuses SigningTest's setup for the key store and document and keeps the viewer
 * controller in a static field both tests use. close undoes the registry and settings changes.
 * Windows are found by polling with await, which also runs an action on the event thread, and
 * buttons are matched by their resource text through click.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ViewerWindowTest.all;

import com.digisigner.gui.common.digi.ProductModeEnum;
import com.digisigner.gui.signer.Main;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sign dialog in the viewer window, as Signature > Sign and the signature tool open it. Runs
 * under a display (xvfb-run).
 */
class SigningDialogTest {

    static SignatureViewerController viewer;
    static ApplicationSettings settings = ApplicationSettings.getInstance();
    /**
     * Read when the class loads, before any test changes it, so close can restore the property or
     * remove it.
     */
    static String mode = settings.getProperty("application.productMode");

    @BeforeAll
    static void open() throws Exception {
        // SigningTest's @TempDir field is filled only when that class runs, so a temporary
        // directory is set here before its setup writes the key store and PDF there.
        SigningTest.dir = Files.createTempDirectory("signing").toFile();
        SigningTest.setUp();
        // Registering the store makes its key appear in the sign dialog.
        KeyStoreRegistry.getInstance().add(SigningTest.store);
        // the free mode opens the window without the evaluation prompt
        settings.setProductMode(ProductModeEnum.FREE);
        SwingUtilities.invokeAndWait(() -> Main.start(new String[] {SigningTest.pdf.getPath()}));
        // The viewer controller is found as a window listener of a frame whose open document is
        // the test PDF; if none matches, viewer stays null.
        for (Frame f : Frame.getFrames()) {
            for (Object l : f.getWindowListeners()) {
                if (l instanceof SignatureViewerController && ((SignatureViewerController) l).getDocument() != null
                        && SigningTest.pdf.getPath().equals(((SignatureViewerController) l).getDocument().getDocumentLocation())) {
                    viewer = (SignatureViewerController) l;
                }
            }
        }
    }

    @AfterAll
    static void close() throws Exception {
        KeyStoreRegistry.getInstance().remove(SigningTest.store);
        if (mode == null) {
            settings.removeProperty("application.productMode");
        } else {
            settings.setProperty("application.productMode", mode);
        }
        // The demo-mode test asserts the reopened result has overwrite off; it is switched on here
        // before the frame is disposed.
        viewer.getSignedDocument().setOverwrite(true);
        SwingUtilities.invokeAndWait(() -> viewer.getViewerFrame().dispose());
    }

    /** Waits for a showing window of that type, acts on it on the event thread and gives it. */
    static <T extends Window> T await(Class<T> type, Consumer<T> act) throws Exception {
        // Up to 300 polls at 100 ms, about 30 seconds; the action runs once, through
        // invokeAndWait, on the first showing match.
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> act.accept(type.cast(w)));
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Matches any AbstractButton, menu items included, whose text equals the resolved message;
     * doClick is called directly, so callers run this on the event thread, as await does.
     */
    static void click(Window w, String key) {
        for (AbstractButton b : all(w, AbstractButton.class)) {
            if (Messages.getString(key).equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    void signInDemoModeSignsWithWatermarkSaysSoAndReopensUnsaved() throws Exception {
        LicenseManager licence = LicenseManager.getInstance();
        // the cached end of the evaluation period; moved into the past to end it, then put back
        Field expiry = LicenseManager.class.getDeclaredField("expiry");
        expiry.setAccessible(true);
        Object evaluationEnd = expiry.get(licence);
        settings.removeProperty("application.skipSignDemoModeDialog");
        settings.setProductMode(ProductModeEnum.PRO);
        // Expiry 0 lies in the past, so in PRO mode the evaluation counts as over; removing the
        // skip setting above lets the demo-mode dialog appear.
        expiry.set(licence, Long.valueOf(0L));
        String[] message = new String[1];
        try {
            // invokeLater leaves the test thread free to wait for the dialogs the task opens.
            SwingUtilities.invokeLater(new SignTask(viewer));
            await(SignPdfDialog.class, d -> {
                // The first text field takes the reason, which is read back from the signature
                // below.
                all(d, JTextField.class).get(0).setText("Approved");
                click(d, "digiSigner.dialog.signPdf.button.sign.label");
            });
            await(DemoModeDialog.class, d -> click(d, "digiSigner.dialog.demoMode.button.continueInDemoMode.label"));
            await(ErrorReportDialog.class, d -> {
                message[0] = String.valueOf(((JOptionPane) d.getContentPane()).getMessage());
                d.dispose();
            });
        } finally {
            expiry.set(licence, evaluationEnd);
            settings.setProductMode(ProductModeEnum.FREE);
        }
        assertEquals(Messages.getString("digiSigner.dialog.documentSigned.success.msg"), message[0]);
        DocumentInfo doc = viewer.getSignedDocument();
        // The signed output is opened in place of the input but reports the input's file name, is
        // flagged changed and is not to be overwritten.
        assertFalse(SigningTest.pdf.equals(doc.getFile()), "the signed result is open");
        assertEquals("in.pdf", doc.getFileName());
        assertFalse(doc.isOverwrite());
        assertTrue(doc.isChanged());
        List names = new SignatureVerifier().getSignatureNames(doc.getFile(), null);
        SignatureVerification v = SigningTest.verify(doc.getFile(), (String) names.get(names.size() - 1),
                () -> List.of(SigningTest.cert));
        assertEquals("Approved", v.reason);
        // The page content is read as ISO-8859-1 so each byte maps to one character, and it holds
        // the watermark text.
        assertTrue(new String(new PdfReader(doc.getFile().getPath()).getPageContent(1), "ISO-8859-1").contains("Signed using"));
    }

    @Test
    void escapeWindowCloseAndCancelEndSignDialogAndClearDrawnRectangle() throws Exception {
        String signed = viewer.getDocument().getDocumentLocation();
        SelectionPageView page = (SelectionPageView) viewer.getDocumentViewController()
                .getDocumentView().getViewModel().getPageComponents().get(0);
        Field start = SelectionPageView.class.getDeclaredField("startPoint");
        start.setAccessible(true);
        // The three closers: the root pane's Escape action, a window-closing event, and the Cancel
        // button.
        List<Consumer<SignPdfDialog>> closers = List.of(
                d -> d.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
                        .actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, null)),
                d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)),
                d -> click(d, "digiSigner.button.cancel.label"));
        for (Consumer<SignPdfDialog> closer : closers) {
            // the signature tool's mode: drawing a rectangle opens the sign dialog for it
            SwingUtilities.invokeAndWait(() -> viewer.getDocumentViewController().setToolMode(1001));
            SwingUtilities.invokeLater(() -> {
                // Press at 40,40, then drag and release at 160,90, a 120 by 50 rectangle; posted
                // with invokeLater so the test thread can wait while the dialog is open.
                int[][] at = {{MouseEvent.MOUSE_PRESSED, 40, 40}, {MouseEvent.MOUSE_DRAGGED, 160, 90},
                    {MouseEvent.MOUSE_RELEASED, 160, 90}};
                for (int[] e : at) {
                    page.dispatchEvent(new MouseEvent(page, e[0], System.currentTimeMillis(), 0, e[1], e[2], 1, false,
                            MouseEvent.BUTTON1));
                }
            });
            SignPdfDialog dialog = await(SignPdfDialog.class, d -> { });
            // A set start point shows the rectangle was recorded.
            assertTrue(start.get(page) != null, "drawn");
            SwingUtilities.invokeAndWait(() -> closer.accept(dialog));
            // An empty task flushes events the closing queued, before the checks.
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(dialog.isShowing());
            // Each way of closing clears the drawn start point and leaves the document unsigned.
            assertNull(start.get(page));
            assertEquals(signed, viewer.getDocument().getDocumentLocation(), "nothing signed");
        }
        // Leaves the signature tool so later tests start without it.
        SwingUtilities.invokeAndWait(() -> viewer.getDocumentViewController().setToolMode(1));
    }
}
