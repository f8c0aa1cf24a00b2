/*
 * Drives the licence dialog, the evaluation clock, the error dialog with its report link, and the
 * menu bar under each product mode, checking what each shows and what it leaves behind. Calls that
 * wait on a modal window run on a pool thread through CompletableFuture. Meanwhile the test thread
 * polls Window.getWindows() with waitFor, reads components gathered by the recursive find, and
 * presses buttons on the event thread with click. Shared state a test changes, namely the
 * evaluation preference and the product mode, is put back in a finally block.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.digisigner.gui.common.digi.ProductModeEnum;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.junit.jupiter.api.Test;

class LicenseTest {

    /**
     * Polls every window up to 400 times with 50 ms pauses, about 20 seconds, and returns the
     * first showing instance of the type; hidden windows are skipped, and a timeout ends in an
     * AssertionError naming the type.
     */
    static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Walks the component tree depth first, adding matches to the caller's list and descending
     * into every container, matching ones included, so nested buttons and labels are found; the
     * same list is returned for chaining.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * Presses the first button whose text equals the label exactly; doClick goes through
     * invokeAndWait so its listeners run on the event thread and have finished before the test
     * goes on, and a missing button fails the test.
     */
    static void click(Container c, String label) throws Exception {
        for (JButton b : find(c, JButton.class, new ArrayList<>())) {
            if (label.equals(b.getText())) {
                SwingUtilities.invokeAndWait(b::doClick);
                return;
            }
        }
        fail("no button " + label);
    }

    /** Waits for an error/message dialog, closes it and gives its text. */
    static String closeMessage() throws Exception {
        ErrorReportDialog d = waitFor(ErrorReportDialog.class);
        // The dialog's content pane is its JOptionPane; the message is read before dispose and
        // cast to String, so a non-string message would end in a ClassCastException here.
        Object text = ((JOptionPane) d.getContentPane()).getMessage();
        SwingUtilities.invokeAndWait(d::dispose);
        return (String) text;
    }

    private static boolean shows(Container c, String text) {
        return find(c, JLabel.class, new ArrayList<>()).stream().anyMatch(l -> text.equals(l.getText()));
    }

    @Test
    void licenceDialogRefusesEmptyFieldAndWrongKey() throws Exception {
        LicenseKeyValidator validator = new LicenseKeyValidator();
        // Keys of three groups and keys with lowercase hex digits are both refused for this
        // address, without any dialog.
        assertEquals(LicenseStatus.INVALID, validator.validateKey("user@example.com", "0123-4567-89AB", 1, 30));
        assertEquals(LicenseStatus.INVALID, validator.validateKey("user@example.com", "0123-4567-89ab-cdef", 1, 30));

        File licence = new File(ApplicationSettings.getInstance().getConfigDir(), "license.txt");
        // Creating the config directory and deleting any licence file starts the manager
        // unlicensed and lets the later check prove no file was written.
        licence.getParentFile().mkdirs();
        licence.delete();
        LicenseManager manager = LicenseManager.getInstance();
        // The dialog call waits for the user's answer, so it runs on a pool thread while the test
        // drives the window; its Boolean arrives after Cancel.
        CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(
                () -> manager.showLicenseDialog("Licence", "Enter the licence"));
        LicenseDialog dialog = waitFor(LicenseDialog.class);
        String wrong = Messages.getString("digiSigner.dialog.licenseData.wrongLicenseData.msg");
        assertFalse(shows(dialog, wrong));
        String ok = Messages.getString("digiSigner.button.ok.label");

        SwingUtilities.invokeAndWait(() -> dialog.emailField.setText("user@example.com"));
        click(dialog, ok);
        // With only the e-mail filled, OK opens a separate message dialog with the empty-field
        // error, which closeMessage takes down before the key is typed.
        assertEquals(Messages.format("digiSigner.dialog.licenseData.emailOrKeyEmptyError.msg"), closeMessage());

        SwingUtilities.invokeAndWait(() -> dialog.keyField.setText("0123-4567-89AB-CDEF"));
        click(dialog, ok);
        // The wrong-data label is polled up to 100 times at 50 ms, about 5 seconds, rather than
        // checked once right after the click.
        for (int i = 0; i < 100 && !shows(dialog, wrong); i++) {
            Thread.sleep(50);
        }
        assertTrue(shows(dialog, wrong));
        // A wrong key keeps the dialog open and writes no licence file.
        assertTrue(dialog.isShowing());
        assertFalse(licence.exists());

        click(dialog, Messages.getString("digiSigner.button.cancel.label"));
        // Cancel completes the call with false within 10 seconds, and the manager still reports no
        // licence.
        assertFalse(result.get(10, TimeUnit.SECONDS));
        assertFalse(manager.isLicensed());
    }

    @Test
    void evaluationClockGivesThirtyDaysAtFirstRunThenExpires() throws Exception {
        // The clock's preferences node is a static field, read with null as target after
        // setAccessible; the bytes under the key are saved first so the finally block can restore
        // them.
        Field f = EvaluationClock.class.getDeclaredField("prefs");
        f.setAccessible(true);
        Preferences prefs = (Preferences) f.get(null);
        String key = "UseAccelerationMode";
        byte[] saved = prefs.getByteArray(key, null);
        try {
            // With nothing stored the clock starts a new period: 30 days remain, the date checks
            // as VALID, and a second read gives the same expiry, which shows the first read stored
            // it.
            prefs.remove(key);
            EvaluationClock clock = new EvaluationClock();
            long expiry = clock.getStoredExpiry();
            assertEquals(30, EvaluationClock.getDaysRemaining(expiry));
            assertEquals(DateStatus.VALID, EvaluationClock.checkDate(expiry));
            assertEquals(expiry, clock.getStoredExpiry().longValue());

            // Hex text of a time one minute ago, stored under the key, puts the stored expiry in
            // the past, which checks as INVALID.
            prefs.putByteArray(key, Long.toHexString(System.currentTimeMillis() - 60000).getBytes());
            assertEquals(DateStatus.INVALID, EvaluationClock.checkDate(clock.getStoredExpiry()));
            // a date beyond the 30 days was not set by the clock
            assertEquals(DateStatus.INVALID, EvaluationClock.checkDate(System.currentTimeMillis() + 31L * 86400000L));
        } finally {
            // Removing the key when nothing was saved, and writing the saved bytes back otherwise,
            // leaves the preferences as they were before the test.
            if (saved == null) {
                prefs.remove(key);
            } else {
                prefs.putByteArray(key, saved);
            }
        }
    }

    @Test
    void errorMessageOffersReportHoldingMessageAndStackTrace() throws Exception {
        Exception error = new IllegalStateException("disk full");
        String key = "digiSigner.dialog.error.exception.msg";
        // The reporter shows a modal dialog, so it runs on a pool thread; done completes once the
        // dialog is disposed.
        CompletableFuture<Void> done = CompletableFuture.runAsync(
                () -> ErrorReporter.reportWithOption(error, null, true, key, "disk full"));
        ErrorReportDialog dialog = waitFor(ErrorReportDialog.class);
        String ok = Messages.getString("digiSigner.button.ok.label");
        assertArrayEquals(new Object[] { ok, Messages.getString("digiSigner.dialog.message.button.sendReport.label") },
                ((JOptionPane) dialog.getContentPane()).getOptions());
        // The report link is a private URI on the dialog; its scheme-specific part comes back
        // decoded, so plain text is searched.
        Field f = ErrorReportDialog.class.getDeclaredField("reportUri");
        f.setAccessible(true);
        String body = ((URI) f.get(dialog)).getSchemeSpecificPart();
        assertTrue(body.contains(Messages.format(key, "disk full")), body);
        assertTrue(body.contains("java.lang.IllegalStateException: disk full"), body);
        // The exception was created in this test method, so its stack trace holds a frame for it;
        // only a prefix of the method name is matched.
        assertTrue(body.contains("at unnamed.LicenseTest.errorMessageOffersReport"), body);
        SwingUtilities.invokeAndWait(dialog::dispose);
        done.get(10, TimeUnit.SECONDS);

        // without the option only OK
        done = CompletableFuture.runAsync(() -> ErrorReporter.report(error, null, key, "disk full"));
        dialog = waitFor(ErrorReportDialog.class);
        Object[] options = ((JOptionPane) dialog.getContentPane()).getOptions();
        assertEquals(1, options.length);
        // The single option is compared after trimming its text, so padding around the OK label
        // does not matter.
        assertEquals(ok, options[0].toString().trim());
        SwingUtilities.invokeAndWait(dialog::dispose);
        done.get(10, TimeUnit.SECONDS);
    }

    @Test
    void reportIsCutAt2000CharactersWithoutBrokenEscape() throws Exception {
        // The private static builder takes the throwable, a message key and its arguments; invoke
        // gets null as target and the arguments as one array.
        Method build = ErrorReporter.class.getDeclaredMethod("buildReportUri", Throwable.class, String.class, String[].class);
        build.setAccessible(true);
        // "/" is sent as %2F: the three paddings put the cut before, inside and after an escape
        for (String pad : new String[] { "", "a", "aa" }) {
            URI uri = (URI) build.invoke(null, new RuntimeException("x"), "digiSigner.dialog.error.exception.msg",
                    new String[] { pad + "/".repeat(1500) });
            String s = uri.toString();
            // The link is at most 2000 characters and drops up to two more when the cut would
            // split a three-character %2F, hence the 1998 lower bound; the regex matches a string
            // ending in a percent sign and at most one further character, which is a broken
            // escape.
            assertTrue(s.length() >= 1998 && s.length() <= 2000, s);
            assertFalse(s.matches("(?s).*%.?"), s);
            // Decoded, the tail is still whole slashes.
            assertTrue(uri.getSchemeSpecificPart().endsWith("////"));
        }
    }

    @Test
    void menusOfferUpgradeOutsideProAndLicenseMenuInPro() throws Exception {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // Only PRO or FREE is restored in finally, chosen by whether the mode was PRO at the
        // start.
        boolean pro = settings.isProMode();
        String licence = Messages.getString("digiSigner.menu.license.label");
        String upgrade = Messages.getString("digiSigner.menu.help.upgradeToPro.label");
        try {
            for (ProductModeEnum mode : ProductModeEnum.values()) {
                settings.setProductMode(mode);
                List<String> labels = new ArrayList<>();
                // The menu bar is built on the event thread; labels collects the top menus and
                // their direct items, so a nested submenu adds only its own label.
                SwingUtilities.invokeAndWait(() -> {
                    JMenuBar bar = new DigiSignerMenuBuilder(new EmailMenuController(Messages.getBundle()),
                            DocumentViewControllerImpl.ONE_PAGE_VIEW, DocumentViewController.PAGE_FIT_WINDOW_WIDTH)
                            .buildCompleteMenuBar();
                    for (int i = 0; i < bar.getMenuCount(); i++) {
                        JMenu m = bar.getMenu(i);
                        labels.add(m.getText());
                        for (Component c : m.getMenuComponents()) {
                            if (c instanceof JMenuItem) {
                                labels.add(((JMenuItem) c).getText());
                            }
                        }
                    }
                });
                // PRO shows the licence menu and no upgrade item, every other mode the reverse;
                // mode and labels go into the failure message.
                assertEquals(mode == ProductModeEnum.PRO, labels.contains(licence), mode + " " + labels);
                assertEquals(mode != ProductModeEnum.PRO, labels.contains(upgrade), mode + " " + labels);
            }
        } finally {
            settings.setProductMode(pro ? ProductModeEnum.PRO : ProductModeEnum.FREE);
        }
    }
}
