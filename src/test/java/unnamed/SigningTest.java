/*
 * Builds a self-signed RSA certificate in a PKCS12 file and a one-page PDF with an empty signature
 * field. It then signs copies of that PDF with PdfSigner in several ways and checks each one with
 * SignatureVerifier and the PDF reader. The static fields set in setUp are shared by all tests
 * here and by SigningDialogTest, which sets dir itself and calls setUp. Each test builds
 * parameters with params, writes a new file through sign, takes the last listed signature with
 * lastSignature and runs the common checks of verify before its own assertions. The time-stamp
 * tests start a local server with an account and stop it in finally, and the watermark test
 * restores the licence expiry and product mode it changes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;
import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.digi.ProductModeEnum;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.tsa.TimeStampServer;

/**
 * Signs generated PDFs through PdfSigner with the parameters SignPdfController builds, and reads
 * the results back with SignatureVerifier.
 */
class SigningTest {

    /**
     * Filled by JUnit for this class; SigningDialogTest assigns it before calling setUp.
     */
    @TempDir
    static File dir;

    static File pdf;
    static UserKeyStore store;
    static KeyStore.PrivateKeyEntry entry;
    static X509Certificate cert;

    @BeforeAll
    static void setUp() throws Exception {
        // The provider is added at position 2 only when absent, so setUp calls from both test
        // classes register it once.
        if (Security.getProvider("BC") == null) {
            Security.insertProviderAt(new BouncyCastleProvider(), 2);
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
        // Issuer and subject are the same name, so the certificate is self-signed; verify expects
        // its CN as the signer.
        X500Principal name = new X500Principal("CN=Test Signer, O=Example");
        cg.setSerialNumber(BigInteger.ONE);
        cg.setIssuerDN(name);
        cg.setSubjectDN(name);
        // Valid from one day (86400000 ms) before now to 365 days after, so it is current while
        // the tests run.
        cg.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        cg.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        cg.setPublicKey(kp.getPublic());
        cg.setSignatureAlgorithm("SHA256withRSA");
        // Key usage is marked critical and allows digital signature and non-repudiation.
        cg.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        cert = cg.generate(kp.getPrivate());

        File p12 = new File(dir, "signer.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        // The same password protects the key entry and the file, and FileKeyStore is opened with
        // it.
        ks.setKeyEntry("signer", kp.getPrivate(), "secret".toCharArray(), new Certificate[] {cert});
        try (OutputStream out = new FileOutputStream(p12)) {
            ks.store(out, "secret".toCharArray());
        }
        // the key store the sign dialog lists, and the entry of its chosen row
        store = new FileKeyStore(KeyStoreTypeEnum.PKCS12, p12, "secret");
        // The store holds one entry, so the first loaded entry is the signer's.
        entry = (KeyStore.PrivateKeyEntry) store.loadEntries().get(0);

        pdf = new File(dir, "in.pdf");
        Document doc = new Document();
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        doc.open();
        doc.add(new Paragraph("A document to sign."));
        PdfFormField field = PdfFormField.createSignature(writer);
        field.setFieldName("Sig1");
        // Sig1 spans 300,600 to 500,660, a 200 by 60 box on the first page; the field test reads
        // these corners back.
        field.setWidget(new Rectangle(300, 600, 500, 660), PdfAnnotation.HIGHLIGHT_INVERT);
        field.setFlags(PdfAnnotation.FLAGS_PRINT);
        writer.addAnnotation(field);
        doc.close();
    }

    /** The parameters as SignPdfController fills them (not PRO: the base appearance, with date). */
    static SigningParameters params(FieldDisplayMode mode, String fieldName, Rectangle2D.Float rect,
            SignatureOptions options, boolean demoMode) {
        SigningParameters params = new SigningParameters();
        // fieldName and rect are used only by their matching display modes; invisible signing
        // passes null for both.
        params.appearanceMode = mode;
        params.provider = store.getProvider();
        params.privateKey = entry.getPrivateKey();
        params.certificateChain = entry.getCertificateChain();
        params.keyStoreType = store.getType();
        params.fieldName = fieldName;
        params.signatureRect = rect;
        // Index 0 is the first page, where the field sits.
        params.pageIndex = 0;
        params.showWatermark = demoMode;
        params.options = options;
        params.appearance = new SignatureAppearanceBase();
        params.showDate = true;
        return params;
    }

    static File sign(String out, SigningParameters params) {
        File signed = new File(dir, out);
        // Every signature starts from the same unsigned in.pdf and goes to a new file named out in
        // the temporary directory.
        new PdfSigner().signPdf(pdf, signed, null, params);
        return signed;
    }

    static String lastSignature(File signed) {
        List names = new SignatureVerifier().getSignatureNames(signed, null);
        // Takes the last name the verifier lists; for field.pdf that is Sig1, and for rect.pdf a
        // name other than Sig1.
        return (String) names.get(names.size() - 1);
    }

    static SignatureVerification verify(File signed, String name, CertificateSource source) {
        // The given source is the only certificate source; besides returning the result, each call
        // asserts the signer's CN, an intact document fully covered by the signature, and a
        // passing certificate check.
        SignatureVerification v = new SignatureVerifier().verify(signed, null, name, Arrays.asList(source));
        assertEquals("Test Signer", v.signer);
        assertTrue(v.documentIntact);
        assertTrue(v.wholeDocumentCovered);
        assertTrue(v.certCheckSuccessful);
        return v;
    }

    @Test
    void signsInvisiblyWithReasonLocationContactAndCertification() throws Exception {
        SignatureOptions options = new SignatureOptions();
        options.reason = "Approved";
        options.location = "Bratislava";
        options.contact = "signer@example.com";
        options.certificationLevel = CertificationLevelEnum.CERTIFIED_FORM_FILLING;
        // SHA256 is checked afterwards through the reader's own signature verification.
        options.hashAlgorithm = HashAlgorithmEnum.SHA256;
        File signed = sign("invisible.pdf", params(FieldDisplayMode.INVISIBLE, null, null, options, false));

        String name = lastSignature(signed);
        SignatureVerification v = verify(signed, name, () -> Arrays.asList(cert));
        assertEquals("Approved", v.reason);
        assertEquals("Bratislava", v.location);
        assertEquals(CertificationLevelEnum.CERTIFIED_FORM_FILLING, v.certificationLevel);
        // The certification level is read both from the signature and from the document as a
        // whole.
        assertEquals(CertificationLevelEnum.CERTIFIED_FORM_FILLING,
                new SignatureVerifier().getCertificationLevel(signed, null));
        // No time-stamp URL was set, so no stamp is present.
        assertFalse(v.timeStampPresent);
        PdfReader reader = new PdfReader(signed.getAbsolutePath());
        // The contact is read straight from the ContactInfo entry of the signature dictionary.
        assertEquals("signer@example.com",
                reader.getAcroFields().getSignatureDictionary(name).getAsString(PdfName.CONTACTINFO).toString());
        assertEquals("SHA256", reader.getAcroFields().verifySignature(name).getHashAlgorithm());
    }

    @Test
    void signsIntoFieldAndIntoDrawnRectangle() throws Exception {
        File intoField = sign("field.pdf",
                params(FieldDisplayMode.FIELD_NAME, "Sig1", null, new SignatureOptions(), false));
        verify(intoField, "Sig1", () -> Arrays.asList(cert));
        // the hash of the default options
        assertEquals("SHA256", new PdfReader(intoField.getAbsolutePath()).getAcroFields().verifySignature("Sig1").getHashAlgorithm());
        float[] position = new PdfReader(intoField.getAbsolutePath()).getAcroFields().getFieldPositions("Sig1");
        // Positions give the page number, then the four corners: page 1 and the box the field was
        // created with.
        assertArrayEquals(new float[] {1, 300, 600, 500, 660}, position, 0.01f);

        Rectangle2D.Float rect = new Rectangle2D.Float(100, 100, 200, 60);
        File intoRect = sign("rect.pdf",
                params(FieldDisplayMode.FIELD_RECTANGLE, null, rect, new SignatureOptions(), false));
        String name = lastSignature(intoRect);
        assertFalse("Sig1".equals(name));
        verify(intoRect, name, () -> Arrays.asList(cert));
        float[] drawn = new PdfReader(intoRect.getAbsolutePath()).getAcroFields().getFieldPositions(name);
        assertEquals(1, drawn[0], 0.01f);
        // Entries 3 minus 1 and 4 minus 2 give the drawn width 200 and height 60, each within 1.
        assertEquals(200, drawn[3] - drawn[1], 1f);
        assertEquals(60, drawn[4] - drawn[2], 1f);
    }

    @Test
    void timeStampFromServerThroughProxyWithAccountAndPolicy() throws Exception {
        TimeStampServer tsa = new TimeStampServer("tsa-user", "tsa-pass");
        try {
            SignatureOptions options = new SignatureOptions();
            // the TSA stand-in is also reached as the HTTP proxy for a host that is never resolved
            options.timestampUrl = "tsa.example.com/";
            options.timestampUser = "tsa-user";
            options.timestampPassword = "tsa-pass";
            // The requested policy OID is read back from the stamp token below.
            options.timestampPolicyOid = "1.2.3.4.5";
            options.proxyHost = "http://127.0.0.1";
            options.proxyPort = tsa.getPort();
            File signed = sign("stamped.pdf", params(FieldDisplayMode.INVISIBLE, null, null, options, false));

            String name = lastSignature(signed);
            // The trust list adds the server's certificate so the stamp can be checked, which the
            // three stamp flags confirm.
            SignatureVerification v = verify(signed, name, () -> Arrays.asList(cert, tsa.getCertificate()));
            assertTrue(v.timeStampPresent);
            assertTrue(v.timeStampAppliesToDocument);
            assertTrue(v.timeStampValid);
            assertEquals("1.2.3.4.5", new PdfReader(signed.getAbsolutePath()).getAcroFields()
                    .verifySignature(name).getTimeStampToken().getTimeStampInfo().getPolicy());
        } finally {
            tsa.stop();
        }
    }

    @Test
    void failingTimeStampServerGivesTimeStampMessage() throws Exception {
        TimeStampServer tsa = new TimeStampServer("tsa-user", "tsa-pass");
        SignatureOptions options = new SignatureOptions();
        options.timestampUrl = tsa.getUrl();
        options.timestampUser = "tsa-user";
        // A wrong password makes signing fail with DigiSignerException; the server is stopped
        // before the error handler is driven.
        options.timestampPassword = "wrong";
        SigningParameters params = params(FieldDisplayMode.INVISIBLE, null, null, options, false);
        DigiSignerException e;
        try {
            e = assertThrows(DigiSignerException.class, () -> sign("failed.pdf", params));
        } finally {
            tsa.stop();
        }

        // as DocumentSigningWorker.done hands on the failure of its background work
        DocumentSigningWorker worker = new DocumentSigningWorker(new SignatureViewerController(), params);
        // The notifier runs on the event thread and shows a modal message; the expected text is
        // the time-stamp specific one, not a general error.
        SwingUtilities.invokeLater(new SigningErrorNotifier(worker, new ExecutionException(e)));
        assertEquals(Messages.getString("digiSigner.dialog.signPdf.timeStampimgError.msg"), closeShownMessage());
    }

    /** Waits for the modal message the event thread shows, closes it and gives its text. */
    static String closeShownMessage() throws Exception {
        // Up to 200 polls at 50 ms, about 10 seconds; on timeout it returns null, so the caller's
        // assertEquals fails rather than an AssertionError here.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof ErrorReportDialog && w.isShowing()) {
                    // String.valueOf turns the message into text, so a null or non-string message
                    // still compares.
                    Object message = ((JOptionPane) ((ErrorReportDialog) w).getContentPane()).getMessage();
                    SwingUtilities.invokeAndWait(w::dispose);
                    return String.valueOf(message);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    void watermarkOnlyWhenLicenceManagerSaysNotUsable() throws Exception {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // The raw product mode property is saved so finally can restore it, or remove it when
        // unset.
        String mode = settings.getProperty("application.productMode");
        LicenseManager licence = LicenseManager.getInstance();
        // the cached end of the evaluation period; moved into the past to end it, then put back
        Field expiry = LicenseManager.class.getDeclaredField("expiry");
        expiry.setAccessible(true);
        Object evaluationEnd = expiry.get(licence);
        try {
            settings.setProductMode(ProductModeEnum.PRO);
            for (boolean over : new boolean[] {false, true}) {
                // False sets expiry one day ahead, true sets 0, long past; in PRO mode only the
                // past value makes the licence unusable.
                expiry.set(licence, over ? Long.valueOf(0L) : Long.valueOf(System.currentTimeMillis() + 86400000L));
                // the demo-mode rule of SignPdfController for a document not yet certified
                boolean demoMode = settings.isProMode() && !licence.isUsable();
                assertEquals(over, demoMode);
                File signed = sign("demo" + over + ".pdf",
                        params(FieldDisplayMode.INVISIBLE, null, null, new SignatureOptions(), demoMode));
                // Read as ISO-8859-1, the bytes map one to one to characters, so the watermark
                // text shows up only when demo mode was on.
                String content = new String(new PdfReader(signed.getAbsolutePath()).getPageContent(1), "ISO-8859-1");
                assertEquals(over, content.contains("Signed using"));
                // Both files, watermarked or not, still verify as intact and fully covered.
                verify(signed, lastSignature(signed), () -> Arrays.asList(cert));
            }
        } finally {
            expiry.set(licence, evaluationEnd);
            if (mode == null) {
                settings.removeProperty("application.productMode");
            } else {
                settings.setProperty("application.productMode", mode);
            }
        }
    }
}
