/*
 * Checks signature validation below the GUI: fresh RSA keys and self-signed certificates from
 * BouncyCastle, one-page PDFs signed by iText in field "Signature1", and SignatureVerifier,
 * CertificateChecker and SignatureNodeFactory applied to them. setUp must run before any
 * certificate is made, since generation names the "BC" provider; other test classes call setUp and
 * signedPdf directly after setting dir. The tests then alter the files, by an incremental update,
 * a flipped byte or trusting the certificate, and compare the verification fields before and
 * after. Trust goes into the shared TrustStore singleton and persists in the settings directory,
 * so the tests share that state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.digisigner.core.service.KeyStoreTypeEnum;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidationTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void setUp() {
        // Inserted at position 2 only when absent, since setUp is also called by other tests and a
        // provider name can be added once.
        if (Security.getProvider("BC") == null) {
            Security.insertProviderAt(new BouncyCastleProvider(), 2);
        }
        // The trust store file is written into this directory, so it has to exist before a
        // certificate is trusted.
        new File(ApplicationSettings.getInstance().getConfigDir()).mkdirs();
    }

    /**
     * Returns a two-element array, the private key first and then the certificate, for callers
     * that need both to sign.
     */
    static Object[] keyAndCertificate(String dn) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        // The serial comes from System.nanoTime so each certificate differs, which matters when
        // several are trusted in one run.
        gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        gen.setIssuerDN(new X509Principal(dn));
        gen.setSubjectDN(new X509Principal(dn));
        // 86400000 ms is one day: valid from a day ago to 365 days ahead, so the check is not
        // thrown by clock skew.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        gen.setPublicKey(kp.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // Issuer and subject are the same name and the certificate is signed with its own key, so
        // it is self-signed.
        return new Object[] {kp.getPrivate(), gen.generate(kp.getPrivate(), "BC")};
    }

    /**
     * Built in memory; also the base that signedPdf signs and that other tests write out as an
     * unsigned document.
     */
    static byte[] plainPdf() throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, plain);
        document.open();
        document.add(new Paragraph("Hello"));
        document.close();
        return plain.toByteArray();
    }

    /** A one-page PDF signed in field "Signature1" with a fresh self-signed certificate. */
    static File signedPdf(String name, X509Certificate[] certOut) throws Exception {
        return signedPdf(name, certOut, PdfSignatureAppearance.WINCER_SIGNED);
    }

    /** The same, with iText's filter: WINCER_SIGNED is adbe.pkcs7.sha1, SELF_SIGNED adbe.x509.rsa_sha1. */
    static File signedPdf(String name, X509Certificate[] certOut, PdfName filter) throws Exception {
        Object[] kc = keyAndCertificate("CN=Test Signer " + name + ", C=SK");
        certOut[0] = (X509Certificate) kc[1];
        File file = new File(dir, name + ".pdf");
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        // createSignature with '\0' keeps the source PDF version; the stamper writes the signed
        // file into the byte stream.
        PdfStamper stamper = PdfStamper.createSignature(new PdfReader(plainPdf()), signed, '\0');
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        // The certificate chain is just the one self-signed certificate; the filter picks which
        // signature format iText writes.
        appearance.setCrypto((java.security.PrivateKey) kc[0], new Certificate[] {certOut[0]}, null, filter);
        // A visible widget on page 1 spanning (100, 100) to (200, 150), named "Signature1", the
        // field that verify looks for.
        appearance.setVisibleSignature(new com.lowagie.text.Rectangle(100, 100, 200, 150), 1, "Signature1");
        stamper.close();
        // Written as name.pdf in dir, so two calls with the same name overwrite each other.
        Files.write(file.toPath(), signed.toByteArray());
        return file;
    }

    static SignatureVerification verify(File file) {
        // Checks the "Signature1" field against the certificate sources of the shared
        // KeyStoreRegistry, so results change once TrustStore holds the certificate.
        return new SignatureVerifier().verify(file, null, "Signature1", KeyStoreRegistry.getInstance().getCertificateSources());
    }

    @Test
    void selfSignedSignatureIsIdentifiedOnceItsCertificateIsTrusted() throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        File file = signedPdf("trusted", cert);
        assertEquals(List.of("Signature1"), new SignatureVerifier().getSignatureNames(file, null));

        SignatureVerification before = verify(file);
        assertEquals("Signature1", before.signatureName);
        assertTrue(before.documentIntact);
        assertTrue(before.wholeDocumentCovered);
        assertFalse(before.certCheckSuccessful);
        assertEquals(CertificateStatus.NOT_IDENTIFIED, before.certCheckFailure);
        // The certificate read back from the document equals the one generated, so trusting it
        // below trusts the signer.
        assertEquals(cert[0], before.certificateData.certificate);

        TrustStore.getInstance().trust(before.certificateData.certificate);
        SignatureVerification after = verify(file);
        assertTrue(after.certCheckSuccessful);
        assertSame(TrustStore.getInstance(), after.identifiedKeyStoreEntry);

        // kept for the next run: the file in the settings directory holds the certificate
        File stored = new File(ApplicationSettings.getInstance().getConfigDir(), "trustStore.p12");
        List read = new CertificateStore().loadCertificatesWithoutPassword(stored, KeyStoreTypeEnum.PKCS12, null);
        assertTrue(read.contains(cert[0]));
    }

    @Test
    void changesAfterSigningAreFound() throws Exception {
        File file = signedPdf("changed", new X509Certificate[1]);

        // an incremental update leaves the signed revision intact but not covering the whole file
        File appended = new File(dir, "appended.pdf");
        // The last argument true opens the stamper in append mode, so the signed bytes stay as
        // they were and the rectangle is added as a new revision.
        PdfStamper stamper = new PdfStamper(new PdfReader(file.getPath()),
                new java.io.FileOutputStream(appended), '\0', true);
        stamper.getOverContent(1).rectangle(10, 10, 20, 20);
        stamper.close();
        SignatureVerification v = verify(appended);
        assertTrue(v.documentIntact);
        assertFalse(v.wholeDocumentCovered);

        // a byte changed inside the signed range (the binary comment after the header)
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Flipping the lowest bit of one byte is enough for the digest to differ.
        bytes[10] ^= 1;
        Files.write(file.toPath(), bytes);
        assertFalse(verify(file).documentIntact);
    }

    @Test
    void x509RsaSha1SignatureIsValidatedLikeAPkcs7One() throws Exception {
        X509Certificate[] cert = new X509Certificate[1];
        File x509 = signedPdf("x509", cert, PdfSignatureAppearance.SELF_SIGNED);
        // The file is read as ISO-8859-1 so each byte maps to one char and the filter name can be
        // searched as text.
        assertTrue(new String(Files.readAllBytes(x509.toPath()), "ISO-8859-1").contains("/adbe.x509.rsa_sha1"));
        SignatureVerification v = verify(x509);
        SignatureVerification pkcs7 = verify(signedPdf("pkcs7", new X509Certificate[1]));
        assertTrue(v.documentIntact);
        assertEquals(CertificateStatus.NOT_IDENTIFIED, v.certCheckFailure);
        SignatureNodeFactory rows = new SignatureNodeFactory();
        // The validity and certificate row texts of both formats match, so the tab shows the two
        // alike.
        assertEquals(rows.createValidityNode(pkcs7).text, rows.createValidityNode(v).text);
        assertEquals(rows.createCertificateNode(pkcs7).text, rows.createCertificateNode(v).text);

        // Trust goes into the shared TrustStore, after which the same file validates as fully
        // valid.
        TrustStore.getInstance().trust(cert[0]);
        assertEquals(Messages.getString("digiSigner.dialog.signatureData.validity.overall.valid.msg"),
                rows.createValidityNode(verify(x509)).text);

        byte[] bytes = Files.readAllBytes(x509.toPath());
        bytes[10] ^= 1;
        Files.write(x509.toPath(), bytes);
        assertFalse(verify(x509).documentIntact);
    }

    /** How many descriptors of this process are open on the file (Linux). */
    static long openHandles(File file) throws Exception {
        // Links under /proc/self/fd point at resolved paths, so the file is canonicalised before
        // comparing.
        Path path = file.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    // A descriptor can close between listing and reading its link; such entries
                    // are counted as not pointing at the file.
                    return false;
                }
            }).count();
        }
    }

    @Test
    void readingSignaturesLeavesNoFileOpen() throws Exception {
        File file = signedPdf("closed", new X509Certificate[1]);
        SignatureVerifier verifier = new SignatureVerifier();
        verifier.getSignatureNames(file, null);
        // Each reading step is checked on its own, and the message names the step whose handle
        // stayed open.
        assertEquals(0, openHandles(file), "signature names");
        verify(file);
        assertEquals(0, openHandles(file), "verification");
        verifier.getCertificationLevel(file, null);
        assertEquals(0, openHandles(file), "certification level");
    }

    @Test
    void certificateInASuppliedRevocationListIsRevoked() throws Exception {
        Object[] kc = keyAndCertificate("CN=Revoked, C=SK");
        X509Certificate cert = (X509Certificate) kc[1];
        // The revocation list names the certificate's own subject as issuer and is signed with its
        // key, so it is the issuer's list for this self-signed certificate.
        X509V2CRLGenerator crl = new X509V2CRLGenerator();
        crl.setIssuerDN(new X509Principal("CN=Revoked, C=SK"));
        crl.setThisUpdate(new Date());
        crl.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        crl.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // Revokes by the certificate's serial number, effective now.
        crl.addCRLEntry(cert.getSerialNumber(), new Date(), 0);
        Certificate[] chain = {cert};
        CertificateChecker checker = new CertificateChecker();
        // The same chain and trusted certificate give OK without revocation lists and REVOKED when
        // the list holding its serial is passed.
        assertEquals(CertificateStatus.OK, checker.validateChain(chain, List.of(cert), Calendar.getInstance(), List.of()));
        assertEquals(CertificateStatus.REVOKED, checker.validateChain(chain, List.of(cert), Calendar.getInstance(),
                List.of(crl.generate((PrivateKey) kc[0], "BC"))));
    }

    static String iconName(SignatureTreeNodeData node) {
        // Takes what follows the last '/' of the icon's description, so a description ending in
        // ".../valid.png" gives "valid.png"; the icon must be an ImageIcon.
        String url = ((ImageIcon) node.icon).getDescription();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    void nodeFactoryGivesTheRowsOfValidUnidentifiedAndBrokenSignatures() {
        SignatureNodeFactory factory = new SignatureNodeFactory();
        SignatureVerification v = new SignatureVerification();
        v.signatureName = "Signature1";
        v.signer = "Jane Signer";
        v.documentIntact = true;
        v.wholeDocumentCovered = true;
        v.certCheckSuccessful = true;
        v.certCheckFailure = CertificateStatus.OK;

        // With true the signature node carries the field name and is clickable; the later calls
        // pass false and only check the icon.
        SignatureTreeNodeData signature = factory.createSignatureNode(v, true);
        assertTrue(signature.text.contains("Jane Signer"));
        assertEquals("Signature1", signature.value);
        assertTrue(signature.clickable);
        assertEquals("valid.png", iconName(signature));
        String validText = factory.createValidityNode(v).text;
        assertEquals("valid.png", iconName(factory.createIntegrityNode(v)));
        assertEquals("valid.png", iconName(factory.createCertificateNode(v)));
        String identified = factory.createCertificateNode(v).text;

        // unidentified: certificate row tells why, and the verdict is unknown
        v.certCheckSuccessful = false;
        v.certCheckFailure = CertificateStatus.EXPIRED;
        assertEquals("warning.png", iconName(factory.createSignatureNode(v, false)));
        assertEquals("valid.png", iconName(factory.createIntegrityNode(v)));
        SignatureTreeNodeData certificate = factory.createCertificateNode(v);
        assertEquals("warning.png", iconName(certificate));
        assertTrue(certificate.text.contains(
                Messages.getString("digiSigner.dialog.signatureData.certificate.status.EXPIRED.msg")));
        // The verdict text is compared rather than spelled out, so it only has to differ from the
        // valid one.
        String unknownText = factory.createValidityNode(v).text;
        assertNotEquals(validText, unknownText);

        // a verified time stamp is told; an unverified one turns the certificate row to a warning
        v.certCheckSuccessful = true;
        v.timeStampPresent = true;
        v.timeStampValid = true;
        v.timeStampAppliesToDocument = true;
        assertNotEquals(identified, factory.createCertificateNode(v).text);
        v.timeStampAppliesToDocument = false;
        assertEquals("warning.png", iconName(factory.createCertificateNode(v)));

        // broken: the data was changed
        v.documentIntact = false;
        assertEquals("cross_sign.png", iconName(factory.createSignatureNode(v, false)));
        assertEquals("cross_sign.png", iconName(factory.createIntegrityNode(v)));
        String invalidText = factory.createValidityNode(v).text;
        assertNotEquals(validText, invalidText);
        assertNotEquals(unknownText, invalidText);
    }

    /**
     * Collects label texts depth-first in component order into texts; a label is not searched for
     * nested children.
     */
    static void labels(Container c, List texts) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                texts.add(((JLabel) child).getText());
            } else if (child instanceof Container) {
                labels((Container) child, texts);
            }
        }
    }

    @Test
    void certificateDialogShowsTheNamesInTheCheckersOrder() throws Exception {
        X509Certificate cert = (X509Certificate) keyAndCertificate(
                "CN=Jane, OU=Unit, O=Org, L=Town, ST=Region, C=SK")[1];
        CertificateInfo info = new CertificateChecker().readCertificate(cert);
        // The subject text lists the name values in the order they were given, joined by ", ".
        assertEquals("Jane, Unit, Org, Town, Region, SK", info.subject.getText());
        CertificateDialog dialog = new CertificateDialog((Frame) null, info);
        List texts = new ArrayList();
        labels(dialog.getContentPane(), texts);
        dialog.dispose();
        String[] keys = {"CN", "OU", "O", "L", "ST", "C"};
        String[] values = {"Jane", "Unit", "Org", "Town", "Region", "SK"};
        // Labels come in caption then value pairs, so name i is at index 2i and its value at 2i+1.
        for (int i = 0; i < keys.length; i++) {
            // subject panel first: caption, then its value
            assertEquals(Messages.getString("digiSigner.dialog.certificateData.certField" + keys[i] + ".label"), texts.get(2 * i));
            assertEquals(values[i], texts.get(2 * i + 1));
        }
    }
}
