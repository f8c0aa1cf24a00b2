/*
 * Tests the certificate generation dialog opened from the sign dialog: the message for each empty
 * required field, and the path from a filled form to a PKCS#12 file that appears as a key store in
 * the sign dialog and in KeyStoreRegistry. Before each test a viewer controller, a SignaturePanel,
 * a SignPdfController and its SignPdfDialog are built on the event thread in PRO mode; afterwards
 * the dialog is disposed and the earlier product mode restored. Finding, clicking and waiting
 * reuse LicenseTest's helpers, and the written file is checked through the standard KeyStore API.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.digi.ProductModeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateGenerationTest {

    private static final String KEYS = "digiSigner.dialog.certificateGeneration.";

    /**
     * The product mode found before the test, restored after it.
     */
    private boolean pro;

    private SignPdfController signer;

    @BeforeEach
    void openSignDialog() throws Exception {
        pro = ApplicationSettings.getInstance().isProMode();
        ApplicationSettings.getInstance().setProductMode(ProductModeEnum.PRO);
        SwingUtilities.invokeAndWait(() -> {
            SignatureViewerController viewer = new SignatureViewerController();
            // the viewer window's signature panel, which key store changes refresh
            new SignaturePanel(viewer.getCertificateController());
            signer = new SignPdfController(viewer);
            // The dialog is not kept here; the tests reach it through signer.getDialog().
            new SignPdfDialog(null, signer, new ArrayList(), SignatureOptionsHolder.getInstance().getOptions());
        });
    }

    @AfterEach
    void closeSignDialog() throws Exception {
        SwingUtilities.invokeAndWait(signer.getDialog()::dispose);
        ApplicationSettings.getInstance().setProductMode(pro ? ProductModeEnum.PRO : ProductModeEnum.FREE);
    }

    /** "Generate new certificate" in the sign dialog. */
    private CertificateGenerationDialog openGenerationDialog() throws Exception {
        LicenseTest.click(signer.getDialog(), Messages.getString("digiSigner.dialog.signPdf.button.genNewCert.label"));
        return LicenseTest.waitFor(CertificateGenerationDialog.class);
    }

    /** Fields in dialog order: CN, e-mail, OU, O, L, ST, C, key store file, password. */
    private static void set(CertificateGenerationDialog d, int field, String text) throws Exception {
        // All text fields are looked up again on each call, and the index follows their order in
        // the component tree.
        List<JTextField> fields = LicenseTest.find(d, JTextField.class, new ArrayList<>());
        SwingUtilities.invokeAndWait(() -> fields.get(field).setText(text));
    }

    private List<CertificateTable> tablesListing(String subjectPart) {
        List<CertificateTable> found = new ArrayList<>();
        // Counts enabled certificate tables whose first row, column 1, contains the text, i.e.
        // those listing the generated certificate.
        for (CertificateTable t : LicenseTest.find(signer.getDialog(), CertificateTable.class, new ArrayList<>())) {
            if (t.isEnabled() && String.valueOf(t.getValueAt(0, 1)).contains(subjectPart)) {
                found.add(t);
            }
        }
        return found;
    }

    @Test
    void eachEmptyFieldGivesItsMessageAndKeepsTheDialog() throws Exception {
        CertificateGenerationDialog d = openGenerationDialog();
        String generate = Messages.getString(KEYS + "button.generate.label");
        // Each round clicks Generate with one more required field filled: first nothing (common
        // name error), then CN (country code error), then C at index 6 (key store file error),
        // then the file (password error). The last round fills nothing as i = 3 is past nextField.
        // E-mail, OU, O, L and ST stay empty throughout, so they are optional.
        String[] errors = { "commonNameNotEnteredError", "countryCodeNotEnteredError",
                "keyStoreFileNotEnteredError", "keyStorePasswordNotEnteredError" };
        int[] nextField = { 0, 6, 7 };
        String[] nextValue = { "PDF Tester", "SK", "/tmp/keys.pfx" };
        for (int i = 0; i < errors.length; i++) {
            LicenseTest.click(d, generate);
            // closeMessage closes the message and gives its text; the generation dialog must stay
            // open after each error.
            assertEquals(Messages.format(KEYS + errors[i] + ".msg"), LicenseTest.closeMessage());
            assertTrue(d.isShowing());
            if (i < nextField.length) {
                set(d, nextField[i], nextValue[i]);
            }
        }
        LicenseTest.click(d, Messages.getString("digiSigner.button.cancel.label"));
        // Waits up to 100 × 50 ms for cancel to dispose the dialog.
        for (int i = 0; i < 100 && d.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        assertFalse(d.isDisplayable());
    }

    @Test
    void generatesSelfSignedKeyStoreReadyToSignWith(@TempDir File dir) throws Exception {
        File file = new File(dir, "keys.pfx");
        CertificateGenerationDialog d = openGenerationDialog();
        String[] values = { "PDF Tester", "tester@example.com", "Testing", "Example Org", "Bratislava", "BA", "SK",
                file.getPath(), "secret" };
        for (int i = 0; i < values.length; i++) {
            set(d, i, values[i]);
        }
        // the largest key size offered
        SwingUtilities.invokeAndWait(() -> d.keySizeComboBox.setSelectedIndex(2));
        assertEquals(4096, d.getCertificateRequest().keySize);
        List<JComboBox> combos = LicenseTest.find(d, JComboBox.class, new ArrayList<>());
        // two years, 2048 bits
        SwingUtilities.invokeAndWait(() -> combos.forEach(c -> c.setSelectedIndex(1)));
        LicenseTest.click(d, Messages.getString(KEYS + "button.generate.label"));
        // Generation finishes off the test thread; up to 600 × 100 ms, one minute, is allowed for
        // the new table to show.
        for (int i = 0; i < 600 && tablesListing("PDF Tester").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, tablesListing("PDF Tester").size());

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, "secret".toCharArray());
        }
        String alias = store.aliases().nextElement();
        assertTrue(store.isKeyEntry(alias));
        X509Certificate cert = (X509Certificate) store.getCertificate(alias);
        // Verifying with its own public key, together with equal subject and issuer, shows the
        // certificate is self-signed.
        cert.verify(cert.getPublicKey());
        assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
        // RFC 2253 form with the e-mail attribute's OID written as EMAILADDRESS; split on commas
        // and compared as a set, so attribute order does not matter. This works only while no
        // value contains a comma.
        String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253,
                Map.of("1.2.840.113549.1.9.1", "EMAILADDRESS"));
        assertEquals(Set.of("CN=PDF Tester", "OU=Testing", "O=Example Org", "L=Bratislava", "ST=BA", "C=SK",
                "EMAILADDRESS=tester@example.com"), new HashSet<>(Arrays.asList(dn.split(","))));
        assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        long days = (cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / 86400000L;
        // Two years are 730 or 731 days depending on whether a leap day falls inside.
        assertTrue(days == 730 || days == 731, days + " days");

        FileKeyStore generated = new FileKeyStore(KeyStoreTypeEnum.PKCS12, file, "secret");
        // Found through an equal new FileKeyStore built from type, file and password.
        assertTrue(KeyStoreRegistry.getInstance().getKeyStores().contains(generated));

        // loading the same file again replaces the earlier key store
        SwingUtilities.invokeAndWait(() -> signer.getAppContext().loadKeyStore(file.getPath(), "secret".toCharArray()));
        assertEquals(1, tablesListing("PDF Tester").size());
        assertEquals(1, KeyStoreRegistry.getInstance().getKeyStores().stream().filter(generated::equals).count());
        // The generated store is removed so it does not stay in the registry for later tests.
        SwingUtilities.invokeAndWait(() -> KeyStoreRegistry.getInstance().remove(
                (UserKeyStore) KeyStoreRegistry.getInstance().getKeyStores().stream().filter(generated::equals)
                        .findFirst().get()));
    }
}
