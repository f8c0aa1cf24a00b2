/*
 * Tests appearance settings: their storage through AppearanceRegistry and ApplicationSettings, the
 * conversion of older standard keys, the missing-file check, and what AppearanceWriter draws into
 * a signed PDF. setUp builds a self-signed RSA certificate with BouncyCastle, a two-page PDF with
 * the empty signature field "Sig1", and a small PNG, kept in static fields for all tests. sign
 * runs AppearanceWriter inside a PdfStamper signature and reopens the result, and layer, text,
 * content and hasImage pull the n0 and n2 layers out of the widget's appearance to check text,
 * drawing operators and images. freshRegistry drops the singleton by reflection, so each call
 * rebuilds the registry from the settings.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.core.service.SignatureRenderingModeEnum;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.SimpleTextExtractingPdfContentStreamProcessor;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppearanceTest {
    /**
     * The shared settings singleton; tests that write keys to it remove them again so later tests
     * start clean.
     */
    static ApplicationSettings settings = ApplicationSettings.getInstance();
    static KeyPair keys;
    static Certificate[] chain;
    static byte[] pdf;
    /**
     * Static, so JUnit makes one directory for the whole class; it holds the PNG and the paths of
     * missing files.
     */
    @TempDir
    static File dir;
    static String image;

    @BeforeAll
    static void setUp() throws Exception {
        // The provider is registered once under "BC", the name the certificate generator is given
        // below.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        keys = kpg.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        X509Name dn = new X509Name("CN=Test Signer, O=Example");
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(dn);
        gen.setSubjectDN(dn);
        // Validity runs from one day before now to one day after (86400000 ms is a day), so the
        // certificate is in date while the tests sign.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA1WithRSAEncryption");
        // One self-signed certificate: issuer and subject share the same DN and the certificate is
        // signed with the pair's own private key.
        chain = new Certificate[] { gen.generate(keys.getPrivate(), "BC") };

        // Two pages; page 1 holds an empty signature field "Sig1".
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, bos);
        doc.open();
        doc.add(new Paragraph("one"));
        doc.newPage();
        doc.add(new Paragraph("two"));
        doc.close();
        PdfReader reader = new PdfReader(bos.toByteArray());
        bos = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(reader, bos);
        // The field sits on page 1 from (50, 50) to (250, 130) in PDF user space.
        stamper.addSignature("Sig1", 1, 50, 50, 250, 130);
        stamper.close();
        pdf = bos.toByteArray();

        File png = new File(dir, "image.png");
        // A blank 40×20 image, used both as graphic and as logo where a file must exist.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        image = png.getAbsolutePath();
    }

    /** The registry as a new run would build it from the settings. */
    static AppearanceRegistry freshRegistry() throws Exception {
        // Clearing the private static "instance" makes the next getInstance build a new registry
        // from the settings; this depends on that field name.
        Field f = AppearanceRegistry.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return AppearanceRegistry.getInstance();
    }

    /**
     * Joins name=value for each field declared in SignatureAppearanceBase, subclass fields
     * excluded, so two strings compare all base settings at once. No setAccessible is called, so
     * the fields must be reachable from this package.
     */
    static String values(SignatureAppearanceBase a) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Field f : SignatureAppearanceBase.class.getDeclaredFields()) {
            sb.append(f.getName()).append('=').append(f.get(a)).append(';');
        }
        return sb.toString();
    }

    @Test
    void savedAppearanceIsReloadedAndDeletedOneIsGone() throws Exception {
        AppearanceRegistry registry = freshRegistry();
        // The new appearance's name already carries the id it will get: the settings counter plus
        // one, e.g. a counter of 4 gives a name with "5" and, after addAppearance, the id 5.
        AppearanceOption a = registry.createNewAppearance();
        int next = settings.getCurrentSignatureAppearanceId() + 1;
        assertTrue(a.getName().contains(Integer.toString(next)), a.getName());
        a.renderingMode = SignatureRenderingModeEnum.GRAPHIC_AND_TEXT;
        a.graphicPath = "/tmp/graphic.png";
        a.includeName = false;
        a.includeDistinguishedName = true;
        a.includeLabels = false;
        a.includeFrame = true;
        a.includeLogo = true;
        a.logoPath = "/tmp/logo.gif";
        registry.addAppearance(a);
        assertEquals(next, a.getId());

        // Read back through a rebuilt registry, so the values must have come from the settings
        // rather than from memory.
        AppearanceOption b = freshRegistry().getAppearance(next);
        assertEquals(a.getName(), b.getName());
        assertEquals(values(a), values(b));
        // The default appearance, id 0, comes first in the list.
        assertEquals(0, ((AppearanceOption) freshRegistry().getAppearances().get(0)).getId());

        freshRegistry().removeAppearance(b);
        // Removed through one rebuilt registry and checked through another, so the removal reached
        // the settings.
        assertNull(freshRegistry().getAppearance(next));
        // A second new appearance does not reuse the id.
        AppearanceOption c = new AppearanceOption();
        // Saving assigns an id above the removed one: ids of deleted appearances are not reused.
        // The delete leaves the settings as they were.
        c.save();
        assertTrue(c.getId() > next);
        c.delete();
    }

    @Test
    void olderStandardSettingsBecomeAppearanceOne() throws Exception {
        // With no appearanceId and no appearance 1 stored, only the older
        // "signatureAppearance.standard" keys remain; building the registry turns them into
        // appearance 1 and records "1" as signature.appearanceId.
        settings.removeProperty("signature.appearanceId");
        new AppearanceOption(1).delete();
        settings.setProperty("signatureAppearance.standard.renderingMode", "ONLY_TEXT");
        settings.setProperty("signatureAppearance.standard.includeFrame", "true");
        try {
            AppearanceOption one = freshRegistry().getAppearance(1);
            assertEquals(SignatureRenderingModeEnum.ONLY_TEXT, one.renderingMode);
            assertTrue(one.includeFrame);
            assertNotNull(one.getName());
            assertEquals("1", settings.getProperty("signature.appearanceId"));
            // A second rebuild still finds appearance 1.
            assertNotNull(freshRegistry().getAppearance(1));
            AppearanceOption next = new AppearanceOption();
            next.save();
            // Once appearance 1 exists, the next saved appearance gets a higher id.
            assertTrue(next.getId() > 1);
            next.delete();
        } finally {
            // The older keys and appearance 1 are removed so no other test sees the conversion.
            settings.removeProperty("signatureAppearance.standard.renderingMode");
            settings.removeProperty("signatureAppearance.standard.includeFrame");
            new AppearanceOption(1).delete();
        }
    }

    @Test
    void missingGraphicOrLogoStopsSigning() {
        AppearanceOption a = new AppearanceOption();
        // A default appearance needs no file. In graphic mode a missing graphic gives an error, an
        // existing one none; turning on a missing logo gives an error again even though the
        // graphic exists.
        assertNull(a.getMissingFileError());
        a.renderingMode = SignatureRenderingModeEnum.GRAPHIC_AND_TEXT;
        a.graphicPath = new File(dir, "gone.png").getPath();
        assertNotNull(a.getMissingFileError());
        a.graphicPath = image;
        assertNull(a.getMissingFileError());
        a.includeLogo = true;
        a.logoPath = new File(dir, "gone.jpg").getPath();
        assertNotNull(a.getMissingFileError());
    }

    /** Signs with the given appearance; returns the signed document. */
    static PdfReader sign(SignatureAppearanceBase a, String field, Rectangle2D.Float rect)
            throws Exception {
        PdfReader reader = new PdfReader(pdf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call signs a new copy of the same PDF; the '\0' version keeps the PDF's own header
        // version.
        PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0');
        PdfSignatureAppearance sap = stamper.getSignatureAppearance();
        // WINCER_SIGNED lets the library build the PKCS#7 signature with this key and chain when
        // the stamper closes.
        sap.setCrypto(keys.getPrivate(), chain, null, PdfSignatureAppearance.WINCER_SIGNED);
        sap.setReason("Approval");
        sap.setLocation("Bratislava");
        // The tests pass either a field name with a null rectangle, using the existing field, or a
        // null name with a rectangle.
        SigningParameters p = new SigningParameters();
        p.certificateChain = chain;
        p.fieldName = field;
        p.signatureRect = rect;
        p.pageIndex = 1;
        p.appearance = a;
        // The appearance must be written before close, which completes the signature.
        new AppearanceWriter().writeAppearance(stamper, sap, p);
        stamper.close();
        return new PdfReader(out.toByteArray());
    }

    /** The layer n0 or n2 of the signature's appearance. */
    static PRStream layer(PdfReader reader, String name) {
        AcroFields af = reader.getAcroFields();
        // These documents hold one signature, so the first name is the one just made.
        String sig = (String) af.getSignatureNames().get(0);
        PdfDictionary widget = (PdfDictionary) af.getFieldItem(sig).widgets.get(0);
        // The widget's normal appearance contains the form XObject "FRM", whose resources hold the
        // layers "n0" and "n2".
        PRStream n = (PRStream) PdfReader.getPdfObject(widget.getAsDict(PdfName.AP).get(PdfName.N));
        PRStream frm = (PRStream) xobject(n, "FRM");
        return (PRStream) xobject(frm, name);
    }

    static Object xobject(PRStream s, String name) {
        return PdfReader.getPdfObject(s.getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT)
                .get(new PdfName(name)));
    }

    static boolean hasImage(PRStream layer) {
        PdfDictionary xo = layer.getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // A layer counts as having an image when its XObject resources have any entry; no XObject
        // dictionary means false.
        return xo != null && !xo.getKeys().isEmpty();
    }

    static String text(PRStream layer) throws Exception {
        SimpleTextExtractingPdfContentStreamProcessor p =
                new SimpleTextExtractingPdfContentStreamProcessor();
        // Text is read using the layer's own resources for fonts; each run of whitespace becomes
        // one space so phrases such as "Reason: Approval" match across line breaks.
        p.processContent(PdfReader.getStreamBytes(layer), layer.getAsDict(PdfName.RESOURCES));
        return p.getResultantText().replaceAll("\\s+", " ");
    }

    static String content(PRStream layer) throws Exception {
        // ISO-8859-1 maps each byte to one character, so operators such as " re" (rectangle) and
        // "S" (stroke) can be searched as text.
        return new String(PdfReader.getStreamBytes(layer), "ISO-8859-1");
    }

    @Test
    void nameAndTextInNamedFieldWithLabels() throws Exception {
        // The default appearance: the name-and-text mode with labels. includeName is turned off,
        // yet the rendering mode still draws "Test Signer".
        SignatureAppearanceBase a = new SignatureAppearanceBase();
        a.includeName = false;
        PdfReader signed = sign(a, "Sig1", null);
        // Signing into the existing field keeps its name "Sig1".
        assertEquals("Sig1", signed.getAcroFields().getSignatureNames().get(0));
        String t = text(layer(signed, "n2"));
        // The name is drawn by the rendering mode, not as a text line.
        assertTrue(t.contains("Test Signer"), t);
        assertFalse(t.contains("Digitally signed by"), t);
        assertTrue(t.contains("Reason: Approval"), t);
        assertTrue(t.contains("Location: Bratislava"), t);
        assertTrue(t.contains("Date: "), t);
        // Without a frame the background layer draws no rectangle.
        assertFalse(content(layer(signed, "n0")).contains(" re"));
    }

    @Test
    void onlyTextWithoutLabelsAndWithFrameInDrawnRectangle() throws Exception {
        SignatureAppearanceBase a = new SignatureAppearanceBase();
        a.renderingMode = SignatureRenderingModeEnum.ONLY_TEXT;
        a.includeName = false;
        a.includeDate = false;
        a.includeLabels = false;
        a.includeFrame = true;
        // The rectangle is x, y, width, height: (100, 600, 300, 100) becomes corners 100, 600 to
        // 400, 700. With pageIndex 1 the field lands on page 2, so the index counts from zero.
        PdfReader signed = sign(a, null, new Rectangle2D.Float(100, 600, 300, 100));
        AcroFields af = signed.getAcroFields();
        float[] pos = af.getFieldPositions((String) af.getSignatureNames().get(0));
        assertEquals(2, (int) pos[0]);
        assertEquals(100f, pos[1], 0.01);
        assertEquals(600f, pos[2], 0.01);
        assertEquals(400f, pos[3], 0.01);
        assertEquals(700f, pos[4], 0.01);
        String t = text(layer(signed, "n2"));
        // Without labels the reason and location values appear bare, and name and date are left
        // out.
        assertTrue(t.contains("Approval") && t.contains("Bratislava"), t);
        assertFalse(t.contains("Test Signer") || t.contains("Reason") || t.contains("Date"), t);
        String frame = content(layer(signed, "n0"));
        // The frame is a stroked rectangle in n0.
        assertTrue(frame.contains(" re") && frame.contains("S"), frame);
    }

    @Test
    void graphicAndTextWithLogoAndDistinguishedName() throws Exception {
        SignatureAppearanceBase a = new SignatureAppearanceBase();
        a.renderingMode = SignatureRenderingModeEnum.GRAPHIC_AND_TEXT;
        a.graphicPath = image;
        a.includeDistinguishedName = true;
        a.includeLogo = true;
        a.logoPath = image;
        // The graphic is drawn in n2 and the logo in n0; with the name still on, both the DN line
        // and "Digitally signed by" appear.
        PdfReader signed = sign(a, null, new Rectangle2D.Float(100, 600, 300, 100));
        PRStream n2 = layer(signed, "n2");
        String t = text(n2);
        assertTrue(t.contains("CN=Test Signer"), t);
        assertTrue(t.contains("Digitally signed by Test Signer"), t);
        assertTrue(hasImage(n2), "graphic");
        assertTrue(hasImage(layer(signed, "n0")), "logo");
    }
}
