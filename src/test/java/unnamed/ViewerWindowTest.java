/*
 * Drives the whole viewer window as Main.start builds it, under a real display, by clicking menu
 * items, buttons and pages and answering the dialogs they raise. start opens the first window on a
 * two-field test PDF and keeps its controller and window callback in static fields that every test
 * shares, so tests that change that window put it back. Dialogs are handled by Script, a
 * background thread that waits for each expected window in turn and acts on it on the event thread
 * while the test thread blocks in a click. Helpers find components by recursive search and by
 * localized text, so the assertions do not depend on layout or language.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;
import com.digisigner.gui.signer.Main;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.*;

import com.sun.net.httpserver.HttpServer;

import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.util.GraphicsRenderingHints;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.utility.signatures.SignaturesPanel;
import org.icepdf.ri.common.views.annotations.AbstractAnnotationComponent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The viewer window as the start builds it, on ICEpdf 6.2.2. Runs under a display (xvfb-run).
 */
class ViewerWindowTest {
    /**
     * State shared by all tests: the temporary directory, the test PDF, whether the start created
     * the settings directory, the first window's controller and the callback holding every open
     * controller.
     */
    static File dir;
    static File fields;
    static boolean configMade;
    static SignatureViewerController first;
    static WindowManagementCallback callback;

    @BeforeAll
    static void start() throws Exception {
        // The settings directory is renamed aside before starting, so the start runs without one
        // and configMade shows it created the directory.
        dir = Files.createTempDirectory("viewer").toFile();
        fields = pdf("fields.pdf", false);
        File config = new File(ApplicationSettings.getInstance().getConfigDir());
        File kept = new File(config.getPath() + ".kept");
        boolean moved = config.renameTo(kept);
        // the evaluation prompt of the first window: go on evaluating (or in demo mode)
        new Script().on(w -> w instanceof LicenseDialog, w -> {
            for (JButton b : all(w, JButton.class)) {
                String t = b.getText();
                if (t.equals(Messages.getString("digiSigner.dialog.licenseData.button.continueEvaluation.label"))
                        || t.equals(Messages.getString("digiSigner.dialog.licenseData.button.continueInDemoMode.label"))) {
                    b.doClick();
                }
            }
        }).start();
        try {
            // The PDF path is passed as the start argument, so the first window opens with the
            // document already loaded.
            SwingUtilities.invokeAndWait(() -> Main.start(new String[] {fields.getPath()}));
            configMade = config.isDirectory();
        } finally {
            // Restores the kept directory only if the rename worked; delete drops the directory
            // the start created so the old one can be renamed back.
            if (moved) {
                config.delete();
                kept.renameTo(config);
            }
        }
        // The controller is found among the frames' window listeners, matched by the document it
        // opened, since the start returns nothing.
        for (Frame f : Frame.getFrames()) {
            for (Object l : f.getWindowListeners()) {
                if (l instanceof SignatureViewerController && ((SignatureViewerController) l).getDocument() != null
                        && ((SignatureViewerController) l).getDocument().getDocumentLocation().equals(fields.getPath())) {
                    first = (SignatureViewerController) l;
                }
            }
        }
        callback = (WindowManagementCallback) first.getWindowManagementCallback();
    }

    /** One page; field "form.sig" (unsigned, kid of "form") and field "done" whose value holds Contents. */
    static File pdf(String name, boolean encrypt) throws Exception {
        File f = new File(dir, name);
        Document d = new Document(PageSize.LETTER);
        PdfWriter w = PdfWriter.getInstance(d, new FileOutputStream(f));
        // With encryption the user password is "pw" and the owner password "owner", only printing
        // is allowed, with 128-bit standard encryption.
        if (encrypt) {
            w.setEncryption("pw".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        d.open();
        d.add(new Paragraph("Fields"));
        // "sig" is a kid of the empty field "form", so its full name reads "form.sig".
        PdfFormField parent = PdfFormField.createEmpty(w);
        parent.setFieldName("form");
        PdfFormField sig = PdfFormField.createSignature(w);
        sig.setFieldName("sig");
        // Page-space box (100, 500) to (300, 600) on a LETTER page; drag and pixel tests rely on
        // these numbers.
        sig.setWidget(new Rectangle(100, 500, 300, 600), PdfAnnotation.HIGHLIGHT_INVERT);
        sig.setFlags(PdfAnnotation.FLAGS_PRINT);
        parent.addKid(sig);
        w.addAnnotation(parent);
        PdfFormField done = PdfFormField.createSignature(w);
        done.setFieldName("done");
        done.setWidget(new Rectangle(350, 500, 500, 600), PdfAnnotation.HIGHLIGHT_INVERT);
        done.setFlags(PdfAnnotation.FLAGS_PRINT);
        // The value dictionary of type Sig holds a two-byte hex Contents and no real signature, so
        // "done" counts as signed while its validation fails.
        PdfDictionary v = new PdfDictionary(PdfName.SIG);
        v.put(PdfName.CONTENTS, new PdfString(new byte[] {1, 2}).setHexWriting(true));
        done.put(PdfName.V, w.addToBody(v).getIndirectReference());
        w.addAnnotation(done);
        d.close();
        return f;
    }

    /**
     * Runs the callable on the event thread and returns its result; a one-element array carries
     * the value out of the lambda, and checked exceptions are rethrown wrapped in
     * RuntimeException.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return (T) r[0];
    }

    /** Handles the windows that come up, one step after the other, on the event thread; join() then count. */
    static class Script extends Thread {
        /**
         * Each step is a predicate and an action, stored as a pair; done is both the index of the
         * next step and the count of those performed, volatile because the test thread reads it
         * after join.
         */
        final List<Object[]> steps = new ArrayList<>();
        volatile int done;

        Script() {
            // A daemon thread, so a script still waiting does not keep the JVM running.
            setDaemon(true);
        }

        Script on(Predicate<Window> match, Consumer<Window> act) {
            steps.add(new Object[] {match, act});
            return this;
        }

        public void run() {
            // Gives up 30 s after starting, so a dialog that never appears ends the script and the
            // test sees a short count instead of hanging.
            long end = System.currentTimeMillis() + 30000;
            while (done < steps.size() && System.currentTimeMillis() < end) {
                Object[] s = steps.get(done);
                for (Window w : Window.getWindows()) {
                    // Only showing windows count, and only the current step is tried, so steps
                    // happen in the order they were added.
                    if (w.isShowing() && ((Predicate<Window>) s[0]).test(w)) {
                        try {
                            // The action runs on the event thread while this thread waits for it;
                            // done is raised only afterwards.
                            SwingUtilities.invokeAndWait(() -> ((Consumer<Window>) s[1]).accept(w));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        done++;
                        // At most one step per poll, so a window matching two steps in a row is
                        // not acted on twice before it has reacted.
                        break;
                    }
                }
                try {
                    // Polls every 100 ms; an interrupt ends the script.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A JMenu holds its items in its popup, not as children, so getMenuComponents is used to
        // reach them.
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            // Matches are also searched into, so nested components of the same type are found too.
            if (k instanceof Container) {
                found.addAll(all((Container) k, type));
            }
        }
        return found;
    }

    static JMenuItem item(JFrame frame, String key) {
        // Returns the first menu item whose text equals the localized key, or null when none does.
        for (JMenuItem i : all(frame.getJMenuBar(), JMenuItem.class)) {
            if (i.getText().equals(Messages.getString(key))) {
                return i;
            }
        }
        return null;
    }

    static Consumer<Window> reply(int option) {
        // Answers a JOptionPane window as if the button for that option were pressed.
        return w -> all(w, JOptionPane.class).get(0).setValue(option);
    }

    static SignatureViewerController controllerOf(File f) {
        // Matches by the exact document location, the path the document was opened with; null if
        // no open window shows it.
        for (Object c : callback.getControllers()) {
            SignatureViewerController s = (SignatureViewerController) c;
            if (s.getDocument() != null && s.getDocument().getDocumentLocation().equals(f.getPath())) {
                return s;
            }
        }
        return null;
    }

    static SelectionPageView firstPage(SignatureViewerController c) throws Exception {
        // The first page's component is taken from the view model on the event thread.
        SelectionPageView pv = edt(() -> (SelectionPageView) c.getDocumentViewController().getDocumentView()
                .getViewModel().getPageComponents().get(0));
        // Annotation components are added after the page shows, so this waits up to ten seconds
        // for both field widgets.
        for (int i = 0; i < 100 && all(pv, AbstractAnnotationComponent.class).size() < 2; i++) {
            Thread.sleep(100);
        }
        return pv;
    }

    @Test
    void startOpensSigningViewerWithAbout() throws Exception {
        assertTrue(configMade, "the start makes the missing settings directory");
        assertEquals("fields.pdf", first.getSignedDocument().getFileName());
        JFrame frame = first.getViewerFrame();
        JMenu signature = null;
        for (JMenu m : all(frame.getJMenuBar(), JMenu.class)) {
            if (m.getText().equals(Messages.getString("digiSigner.menu.signature.label"))) {
                signature = m;
            }
        }
        // The Signature menu holds three items and the tool bar three signing toggles; a single
        // SignaturePanel replaces ICEpdf's own signatures tab.
        assertEquals(3, signature.getItemCount());
        assertEquals(3, all(frame, ToolbarToggleButton.class).size());
        assertEquals(1, all(frame, SignaturePanel.class).size());
        assertTrue(all(frame, SignaturesPanel.class).isEmpty(), "ICEpdf's own signatures tab is off");

        // Disposing the About dialog lets the menu click return, so the join ends with one step
        // done.
        Script s = new Script().on(w -> w instanceof AboutDialog, Window::dispose);
        s.start();
        SwingUtilities.invokeAndWait(() -> item(frame, "viewer.menu.help.about.label").doClick());
        s.join();
        assertEquals(1, s.done);
    }

    /** The Signature menu's items, the signature tool bar buttons and the Signatures tab's "Validate all". */
    static List<AbstractButton> signingControls(JFrame frame) {
        // Three toggle buttons, three Signature menu items and one Validate all button, the seven
        // controls the next test expects.
        List<AbstractButton> controls = new ArrayList<>(all(frame, ToolbarToggleButton.class));
        for (JMenu m : all(frame.getJMenuBar(), JMenu.class)) {
            if (m.getText().equals(Messages.getString("digiSigner.menu.signature.label"))) {
                controls.addAll(all(m, JMenuItem.class));
            }
        }
        for (JButton b : all(frame, JButton.class)) {
            if (b.getText().equals(Messages.getString("digiSigner.utilityPane.signatures.button.validateAllSignatures.label"))) {
                controls.add(b);
            }
        }
        return controls;
    }

    @Test
    void windowWithoutDocumentCannotSignOrValidateUntilOneIsOpened() throws Exception {
        // The new window has no document; it comes second in the callback's controller list, after
        // the first.
        SwingUtilities.invokeAndWait(() -> callback.newWindow((String) null));
        SignatureViewerController empty = (SignatureViewerController) callback.getControllers().get(1);
        ValidationTest.dir = dir;
        // ValidationTest.dir is set first because signedPdf writes the file there.
        File signed = ValidationTest.signedPdf("viewer", new java.security.cert.X509Certificate[1]);
        try {
            List<AbstractButton> controls = edt(() -> signingControls(empty.getViewerFrame()));
            // With no document every signing control starts disabled; opening one must enable all
            // seven.
            assertEquals(7, controls.size());
            for (AbstractButton b : controls) {
                assertFalse(b.isEnabled(), b.getText());
            }
            SwingUtilities.invokeAndWait(() -> empty.openDocument(signed.getPath()));
            for (AbstractButton b : controls) {
                assertTrue(b.isEnabled(), b.getText());
            }
        } finally {
            // Closing goes through windowClosing so the controller leaves the callback and the
            // shared list is back to the first window.
            SwingUtilities.invokeAndWait(() -> empty.windowClosing(null));
        }
    }

    static String messageOf(Window w) {
        // The message of the first option pane in the window, as a string.
        return String.valueOf(all(w, JOptionPane.class).get(0).getMessage());
    }

    /** File > Open > URL... in the first window: the URL is typed into ICEpdf's prompt; then the steps given. */
    static Script openUrl(String url, Script s) throws Exception {
        // Inserted as the first step so the URL prompt is answered before the caller's steps,
        // which is why done counts one more than the steps given.
        s.steps.add(0, new Object[] {(Predicate<Window>) w -> !all(w, JOptionPane.class).isEmpty(), (Consumer<Window>) w -> {
            JOptionPane p = all(w, JOptionPane.class).get(0);
            p.setInputValue(url);
            p.setValue(JOptionPane.OK_OPTION);
        }});
        s.start();
        SwingUtilities.invokeAndWait(() -> item(first.getViewerFrame(), "viewer.menu.open.URL.label").doClick());
        s.join();
        return s;
    }

    @Test
    void documentsOpenedByFileAndHttpUrlAreSignedSavedAndValidated() throws Exception {
        File beta = new File(dir, "beta.pdf");
        Files.write(beta.toPath(), ValidationTest.plainPdf());
        // Binds a loopback address on port 0, so the system picks a free port, read back below for
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/beta.pdf", x -> {
            x.sendResponseHeaders(200, beta.length());
            Files.copy(beta.toPath(), x.getResponseBody());
            x.close();
        });
        server.start();
        String http = "http://localhost:" + server.getAddress().getPort() + "/";
        // The demo key store is added so the sign dialog has a key to sign with, and removed again
        // in the finally.
        KeyStoreRegistry.getInstance().add(DemoKeyStore.getInstance());
        try {
            int n = 0;
            // The same file is opened once as a file URL and once over HTTP; n numbers the saved
            // copies beta0.pdf and beta1.pdf.
            for (String url : List.of(beta.toURI().toURL().toString(), http + "beta.pdf")) {
                assertEquals(1, openUrl(url, new Script()).done);
                // ICEpdf opens it once its prompt has closed, in a new window
                SignatureViewerController opened = null;
                // Polls up to ten seconds for a second controller whose document has loaded.
                for (int i = 0; i < 100 && (opened == null || opened.getDocument() == null); i++) {
                    Thread.sleep(100);
                    opened = callback.getControllers().size() > 1 ? (SignatureViewerController) callback.getControllers().get(1) : null;
                }
                SignatureViewerController c = opened;
                try {
                    assertEquals("beta.pdf", c.getSignedDocument().getFileName());
                    String[] said = new String[1];
                    // The first step clicks Sign; the second reads the success message from the
                    // ErrorReportDialog that follows and closes it.
                    Script s = new Script().on(w -> w instanceof SignPdfDialog, w -> {
                        for (JButton b : all(w, JButton.class)) {
                            if (b.getText().equals(Messages.getString("digiSigner.dialog.signPdf.button.sign.label"))) {
                                b.doClick();
                            }
                        }
                    }).on(w -> w instanceof ErrorReportDialog, w -> {
                        said[0] = messageOf(w);
                        w.dispose();
                    });
                    s.start();
                    SwingUtilities.invokeAndWait(() -> item(c.getViewerFrame(), "digiSigner.menu.signature.standardSignature.label").doClick());
                    s.join();
                    assertEquals(Messages.getString("digiSigner.dialog.documentSigned.success.msg"), said[0]);

                    // Saving goes through the file chooser, which the script points at a new file.
                    File saved = new File(dir, "beta" + n++ + ".pdf");
                    s = new Script().on(w -> !all(w, JFileChooser.class).isEmpty(), w -> {
                        JFileChooser fc = all(w, JFileChooser.class).get(0);
                        fc.setSelectedFile(saved);
                        fc.approveSelection();
                    });
                    s.start();
                    SwingUtilities.invokeAndWait(() -> c.saveFile());
                    s.join();
                    // iText reads the saved file and checks its first signature, independently of
                    // the viewer.
                    AcroFields af = new PdfReader(saved.getPath()).getAcroFields();
                    assertTrue(af.verifySignature((String) af.getSignatureNames().get(0)).verify());

                    // Validation runs in the background, so the cache entry for the signature is
                    // polled until VALIDATED or ten seconds pass.
                    SwingUtilities.invokeAndWait(() -> item(c.getViewerFrame(), "digiSigner.menu.signature.validateSignatures.label").doClick());
                    Object entry = null;
                    for (int i = 0; i < 100 && (entry == null || ((SignatureEntry) entry).getStatus() != SignatureStatusEnum.VALIDATED); i++) {
                        Thread.sleep(100);
                        entry = c.getCertificateController().validationCache.validations.get(af.getSignatureNames().get(0));
                    }
                    assertEquals(SignatureStatusEnum.VALIDATED, ((SignatureEntry) entry).getStatus());
                } finally {
                    SwingUtilities.invokeAndWait(() -> c.windowClosing(null));
                }
            }
            // nothing served there: ICEpdf's message, and no new window
            String[] said = new String[1];
            // Two steps: the URL prompt and then the option pane ICEpdf shows for a failed
            // download, whose text must name the URL.
            assertEquals(2, openUrl(http + "missing.pdf", new Script().on(w -> !all(w, JOptionPane.class).isEmpty(), w -> {
                said[0] = messageOf(w);
                w.dispose();
            })).done);
            assertTrue(said[0].contains(http + "missing.pdf"), said[0]);
            // An empty invokeAndWait lets pending events run first, so no window can still be
            // opening when the controllers are checked.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(List.of(first), callback.getControllers());
        } finally {
            server.stop(0);
            KeyStoreRegistry.getInstance().remove(DemoKeyStore.getInstance());
        }
    }

    @Test
    void fileOpenOfEncryptedPdfGivesNewSigningWindowWithDocumentInfo() throws Exception {
        File secret = pdf("secret.pdf", true);
        // First the file chooser picks the encrypted file, then the password dialog gets "pw" and
        // its OK button is clicked.
        Script s = new Script().on(w -> !all(w, JFileChooser.class).isEmpty(), w -> {
            JFileChooser fc = all(w, JFileChooser.class).get(0);
            fc.setSelectedFile(secret);
            fc.approveSelection();
        }).on(w -> !all(w, JPasswordField.class).isEmpty(), w -> {
            all(w, JPasswordField.class).get(0).setText("pw");
            for (JButton b : all(w, JButton.class)) {
                if (b.getText().equals(Messages.getString("viewer.dialog.security.okButton.label"))) {
                    b.doClick();
                }
            }
        });
        s.start();
        SwingUtilities.invokeAndWait(() -> item(first.getViewerFrame(), "viewer.menu.open.file.label").doClick());
        s.join();
        assertEquals(2, s.done);
        SignatureViewerController second = null;
        for (int i = 0; i < 100 && second == null; i++) {
            Thread.sleep(100);
            second = controllerOf(secret);
        }
        // The new window has the encrypted file and records the password that opened it.
        DocumentInfo doc = second.getSignedDocument();
        assertEquals("secret.pdf", doc.getFileName());
        assertEquals("pw", doc.getOwnerPassword());
        assertEquals(3, all(second.getViewerFrame(), ToolbarToggleButton.class).size());
        SignatureViewerController c = second;
        SwingUtilities.invokeAndWait(() -> c.windowClosing(null));
        // After closing, the callback no longer lists the second controller.
        assertFalse(callback.getControllers().contains(second));
    }

    @Test
    void saveAsAddsPdfAndRefusesOtherExtensions() throws Exception {
        DocumentInfo doc = first.getSignedDocument();
        // Three steps: copy.txt is refused with a message, which is dismissed, then "copy" is
        // chosen and saved with .pdf appended.
        Script s = new Script().on(w -> !all(w, JFileChooser.class).isEmpty(), w -> {
            JFileChooser fc = all(w, JFileChooser.class).get(0);
            fc.setSelectedFile(new File(dir, "copy.txt"));
            fc.approveSelection();
        }).on(w -> !all(w, JOptionPane.class).isEmpty(), Window::dispose)
                .on(w -> !all(w, JFileChooser.class).isEmpty(), w -> {
                    JFileChooser fc = all(w, JFileChooser.class).get(0);
                    fc.setSelectedFile(new File(dir, "copy"));
                    fc.approveSelection();
                });
        s.start();
        SwingUtilities.invokeAndWait(() -> first.saveFile());
        s.join();
        assertEquals(3, s.done);
        assertFalse(new File(dir, "copy.txt").exists());
        // Only the copy.pdf file is written, byte for byte the same as the opened document.
        assertArrayEquals(Files.readAllBytes(fields.toPath()), Files.readAllBytes(new File(dir, "copy.pdf").toPath()));
        assertEquals("copy.pdf", doc.getFileName());
        // The first window is shared, so its file name is set back for the other tests.
        doc.setFileName("fields.pdf");
    }

    /**
     * An annotation callback that records where signing would start instead of opening a dialog,
     * so the drag result can be checked.
     */
    static class Recorder extends MyAnnotationCallback implements SelectionCallback {
        int page = -1;
        Rectangle2D.Float rect;

        Recorder(SignatureViewerController c) {
            super(c.getDocumentViewController());
        }

        public void startSigningAt(int pageIndex, Rectangle2D.Float location) {
            page = pageIndex;
            rect = location;
        }
    }

    @Test
    void dragWithSignatureToolGivesPageRectangle() throws Exception {
        Recorder rec = new Recorder(first);
        SelectionPageView pv = firstPage(first);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The recorder replaces the window's callback before the tool is selected, so the
                // drag reports to it.
                first.getDocumentViewController().setAnnotationCallback(rec);
                for (ToolbarToggleButton b : all(first.getViewerFrame(), ToolbarToggleButton.class)) {
                    if (b.getToolTipText().equals(Messages.getString("digiSigner.toolbar.tool.sign.advanced.tooltip"))) {
                        b.doClick();
                        assertTrue(b.isSelected());
                    }
                }
                assertTrue(first.getDocumentViewController().isToolModeSelected(1001));
                // drag over the on-screen box of the field at (100, 500)-(300, 600) in page space
                java.awt.Rectangle box = null;
                for (AbstractAnnotationComponent a : all(pv, AbstractAnnotationComponent.class)) {
                    if ("form.sig".equals(((SignatureWidget) a.getAnnotation()).getFieldName())) {
                        box = a.getBounds();
                    }
                }
                // Press at the top-left of the widget's screen box and drag and release at its
                // bottom-right, so the dragged area matches the field on screen.
                int[][] at = {{MouseEvent.MOUSE_PRESSED, box.x, box.y}, {MouseEvent.MOUSE_DRAGGED, box.x + box.width, box.y + box.height},
                    {MouseEvent.MOUSE_RELEASED, box.x + box.width, box.y + box.height}};
                for (int[] e : at) {
                    pv.dispatchEvent(new MouseEvent(pv, e[0], System.currentTimeMillis(), 0, e[1], e[2], 1, false, MouseEvent.BUTTON1));
                }
            });
            assertEquals(0, rec.page);
            // The rectangle comes back in page space as (100, 500), 200 wide and 100 high, the
            // field's box; 3 units of slack allow for rounding on screen.
            assertEquals(100, rec.rect.x, 3);
            assertEquals(500, rec.rect.y, 3);
            assertEquals(200, rec.rect.width, 3);
            assertEquals(100, rec.rect.height, 3);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // The window's own annotation callback and tool mode 1 are put back so later tests
                // see the window as started.
                first.getDocumentViewController().setAnnotationCallback(new SignatureAnnotationCallback(first));
                first.setDocumentToolMode(1);
            });
        }
    }

    static void press(SelectionPageView pv, boolean unsigned) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Presses at (5, 5) inside each widget whose unsigned flag matches, so unsigned
            // presses "form.sig" and signed presses "done".
            for (AbstractAnnotationComponent a : all(pv, AbstractAnnotationComponent.class)) {
                if (((SignatureWidget) a.getAnnotation()).isUnsigned() == unsigned) {
                    a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                }
            }
        });
    }

    @Test
    void clickOnUnsignedFieldOpensSignDialogAndOnSignedFieldItsDetails() throws Exception {
        SelectionPageView pv = firstPage(first);
        Script s = new Script().on(w -> w instanceof SignPdfDialog, Window::dispose);
        s.start();
        press(pv, true);
        s.join();
        assertEquals(1, s.done);
        // the made-up signature of "done" fails to validate: its details end in an error message
        first.getCertificateController().clearValidations();
        s = new Script().on(w -> w instanceof ErrorReportDialog, Window::dispose);
        s.start();
        press(pv, false);
        s.join();
        assertEquals(1, s.done);
        // The made-up Contents yields VALIDATION_FAILED in the controller's cache under the field
        // name.
        assertEquals(SignatureStatusEnum.VALIDATION_FAILED,
                ((SignatureEntry) first.getCertificateController().validationCache.validations.get("done")).getStatus());
        // a document opened anew does not show the results of the one before
        SwingUtilities.invokeAndWait(() -> first.openDocument(fields.getPath()));
        Object entry = first.getCertificateController().validationCache.validations.get("done");
        assertTrue(entry == null || ((SignatureEntry) entry).getStatus() == SignatureStatusEnum.NOT_VALIDATED);
    }

    @Test
    void signatureWidgetsTellSignedFieldsAndDrawUnsignedOnes() throws Exception {
        firstPage(first);
        Page page = first.getDocument().getPageTree().getPage(0);
        // Names are concatenated per kind; with one field of each, the totals equal the single
        // names.
        String signed = "";
        String unsigned = "";
        for (Annotation a : page.getAnnotations()) {
            SignatureWidget w = (SignatureWidget) a;
            if (w.isUnsigned()) {
                unsigned += w.getFieldName();
            } else {
                signed += w.getFieldName();
            }
        }
        assertEquals("form.sig", unsigned);
        assertEquals("done", signed);
        // Rendered at zoom 1 with no rotation, so one pixel is one point on the 792-point-high
        // LETTER page.
        BufferedImage img = (BufferedImage) first.getDocument().getPageImage(0, GraphicsRenderingHints.SCREEN,
                Page.BOUNDARY_CROPBOX, 0f, 1f);
        // Page y is flipped for the image: (200, 550) is the middle of "form.sig", drawn with
        // FILL_COLOR, while (425, 550) is the middle of "done", which is not filled.
        assertEquals(SignatureWidget.FILL_COLOR.getRGB(), img.getRGB(200, 792 - 550));
        assertNotEquals(SignatureWidget.FILL_COLOR.getRGB(), img.getRGB(425, 792 - 550));
    }

    @Test
    void exitAsksForEveryUnsavedSignedDocumentAndStopsAtCancel() throws Exception {
        // A second window on the same file, second in the controller list.
        SwingUtilities.invokeAndWait(() -> callback.newWindow(fields.getPath()));
        SignatureViewerController second = (SignatureViewerController) callback.getControllers().get(1);
        // as after signing: the signed file is opened in place of the document
        File signed = new File(dir, "signed.tmp");
        Files.copy(fields.toPath(), signed.toPath());
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Reopening from signed.tmp keeps the document info, so the name stays fields.pdf
                // while the content comes from the new file.
                second.reopenDocumentWithPassword(signed.getPath(), null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("fields.pdf", second.getSignedDocument().getFileName());
        // The first window is shared, so this is set back to true in the finally.
        first.getSignedDocument().setOverwrite(false);
        String[] seen = new String[1];
        try {
            // Yes saves the second window's document, then closes it; Cancel keeps the first one
            Script s = new Script().on(w -> !all(w, JOptionPane.class).isEmpty(), reply(JOptionPane.YES_OPTION))
                    .on(w -> !all(w, JFileChooser.class).isEmpty(), w -> {
                        JFileChooser fc = all(w, JFileChooser.class).get(0);
                        seen[0] = fc.getSelectedFile().getName();
                        fc.setSelectedFile(new File(dir, "kept.pdf"));
                        fc.approveSelection();
                    }).on(w -> !all(w, JOptionPane.class).isEmpty(), reply(JOptionPane.CANCEL_OPTION));
            s.start();
            SwingUtilities.invokeAndWait(() -> item(second.getViewerFrame(), "viewer.menu.exit.label").doClick());
            s.join();
            // An empty invokeAndWait lets pending window events run before the count and
            // controllers are checked.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(3, s.done);
            // The suggested name is the original base name with the localized signed marker in
            // parentheses before .pdf.
            assertEquals("fields(" + Messages.getString("digiSigner.dialog.saveFile.signed.msg") + ").pdf", seen[0]);
            assertArrayEquals(Files.readAllBytes(signed.toPath()), Files.readAllBytes(new File(dir, "kept.pdf").toPath()));
            // The second window is closed after saving, while the first stays open with its
            // document because of Cancel.
            assertEquals(List.of(first), callback.getControllers());
            assertNotNull(first.getDocument());
        } finally {
            first.getSignedDocument().setOverwrite(true);
        }
    }
}
