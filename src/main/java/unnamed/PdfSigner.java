/*
 * Signs a PDF with a detached PKCS#7 signature added as an incremental update to the destination
 * file. signPdf opens the source, may draw a watermark and a visible field, fills the signature
 * dictionary, reserves space for the signature and calls createPkcs7Signature.
 * createPkcs7Signature hashes the byte ranges, signs the authenticated attributes and may add a
 * timestamp. If the encoded signature outgrows the reserved space, the whole pass runs again with
 * its exact size. BouncyCastle is unregistered for all of signPdf and put back at position 2, the
 * same JVM-wide provider handling CertificateStore uses.
 */
package unnamed;

import com.digisigner.core.service.HashAlgorithmEnum;
import com.digisigner.core.service.KeyStoreTypeEnum;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class PdfSigner {

    /**
     * Draws the visible field whenever the display mode is not INVISIBLE.
     */
    private AppearanceWriter appearanceWriter = new AppearanceWriter();

    /**
     * Used both in setCrypto and in the signature dictionary, so the two always agree.
     */
    private static final PdfName filterName = PdfName.ADOBE_PPKMS;

    /**
     * Detached subfilter: the PKCS#7 signs a digest of the document bytes without embedding them;
     * it also makes the RSA-data flag in createPkcs7Signature false.
     */
    private static final PdfName subFilterName = PdfName.ADBE_PKCS7_DETACHED;

    public final void signPdf(File srcPath, File destPath, String password, SigningParameters params) {

        Provider cryptoProvider = null;
        try {
            // Removed for the whole run so that provider lookups made while signing resolve to
            // other providers; finally puts it back.
            if ((cryptoProvider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME)) != null) {
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            }

            SigningParameters signingParams = params;

            byte[] encodedSig = null;
            PdfSignatureAppearance appearance;
            int csize;

            // signs again with a larger reserved space until the signature fits
            do {
                // Each pass reopens the source, since the previous pass's preClose has already
                // fixed the output layout.
                RandomAccessFileOrArray srcRaf = new RandomAccessFileOrArray(srcPath.getAbsolutePath(), false, false);


                byte[] ownerPassword = null;
                if (password != null) {
                    // The password opens an encrypted source; getBytes uses the platform default
                    // charset.
                    ownerPassword = password.getBytes();
                }

                PdfReader reader = new PdfReader(srcRaf, ownerPassword);

                // A null stream with destPath as the file argument makes the stamper write the
                // result to destPath, and append true keeps the original bytes and adds the
                // signature as an incremental update.
                PdfStamper stamper = PdfStamper.createSignature(reader, null, '\0', destPath, true);    

                // params.pageIndex is zero-based while the PDF library counts pages from 1, so
                // index 0 means page 1.
                int page = params.pageIndex + 1;

                // Two product names draw the watermark when showWatermark is set, one never does,
                // and any other name aborts before anything is signed.
                if (ApplicationInfo.PRODUCT_NAME.equals("SIGNER")) {

                    if (signingParams.showWatermark) {
                        drawWatermark(stamper, page, "Signed using Quillmark", 50.0f, 35.0f);
                    }
                } else if (ApplicationInfo.PRODUCT_NAME.equals("KIT_DEMO")) {

                    if (signingParams.showWatermark) {

                        drawWatermark(stamper, page, "Signed using Quillmark", 50.0f, 35.0f);
                    }
                } else if (ApplicationInfo.PRODUCT_NAME.equals("KIT_PROD")) {
                    // no watermark
                } else {
                    throw new ApplicationException("Unknown product name: " + ApplicationInfo.PRODUCT_NAME);
                }

                appearance = stamper.getSignatureAppearance();

                if (params.provider != null) {
                    // Only the provider's name is kept; createPkcs7Signature reads it back through
                    // sap.getProvider() for PdfPKCS7.
                    appearance.setProvider(params.provider.getName());
                }

                appearance.setCrypto(params.privateKey, params.certificateChain, null, filterName);
                SigningOptions options = params.options;

                // Blank values are skipped, so the matching dictionary fields set below stay
                // unset.
                if (!UserKeyStoreInfo.isBlank(options.reason)) {
                    appearance.setReason(options.reason);
                }

                if (!UserKeyStoreInfo.isBlank(options.location)) {
                    appearance.setLocation(options.location);
                }

                if (!UserKeyStoreInfo.isBlank(options.contact)) {
                    appearance.setContact(options.contact);
                }

                // NOT_CERTIFIED, the SigningOptions default, takes the default branch and leaves
                // the appearance's certification level untouched.
                switch (options.certificationLevel) {
                    case CERTIFIED_FORM_FILLING_AND_ANNOTATIONS:
                        appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS);
                        break;
                    case CERTIFIED_FORM_FILLING:
                        appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_FORM_FILLING);
                        break;
                    case CERTIFIED_NO_CHANGES_ALLOWED:
                        appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
                        break;
                    default:
                        break;
                }

                if (params.appearanceMode != FieldDisplayMode.INVISIBLE) {
                    appearanceWriter.writeAppearance(stamper, appearance, params);
                }  

                PdfSignature dic = new PdfSignature(filterName, subFilterName);
                // The signer name is the CN of the first chain element, which must therefore be
                // the signing certificate.
                dic.setName(PdfPKCS7.getSubjectFields((X509Certificate) params.certificateChain[0]).getField("CN"));
                dic.setReason(appearance.getReason());
                dic.setLocation(appearance.getLocation());
                dic.setContact(appearance.getContact());
                // This sign date is reused for the authenticated attributes and the encoded
                // PKCS#7, so all three match.
                dic.setDate(new PdfDate(appearance.getSignDate()));
                appearance.setCryptoDictionary(dic);

                HashMap exc = new HashMap();
                // The first pass reserves 15000 bytes; a repeated pass reserves exactly the
                // previous signature's length.
                csize = 15000;

                if (encodedSig != null) {
                    csize = encodedSig.length;
                }

                // hex encoded contents plus the enclosing brackets
                exc.put(PdfName.CONTENTS, new Integer((csize << 1) + 2));
                // preClose writes everything except the Contents placeholder and fixes the byte
                // ranges that getRangeStream later returns; e.g. csize 15000 reserves 30002
                // characters.
                appearance.preClose(exc);

                encodedSig = createPkcs7Signature(appearance, params);

            } while (csize < encodedSig.length);

            // The loop ends once the signature fits; e.g. a 9000-byte signature fits the first
            // 15000-byte reservation and is padded with 6000 zero bytes, while a 16200-byte one
            // forces a second pass reserving 16200.
            byte[] pk = new byte[csize];
            System.arraycopy(encodedSig, 0, pk, 0, encodedSig.length);

            PdfDictionary contents = new PdfDictionary();
            // Hex writing turns csize bytes into exactly the 2 * csize digits reserved between the
            // brackets.
            contents.put(PdfName.CONTENTS, new PdfString(pk).setHexWriting(true));
            appearance.close(contents);


        } catch (IOException e) {
            throw new ApplicationException("Failed to sign pdf document", e);
        } catch (DocumentException e) {
            throw new ApplicationException("Failed to sign pdf document", e);
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to sign pdf document", ge);
        } catch (ExceptionConverter converter) {
            // The PDF library wraps checked exceptions in ExceptionConverter; an
            // ApplicationException raised inside is unwrapped and rethrown as is.
            if (converter.getException() instanceof ApplicationException) {
                throw (ApplicationException) converter.getException();
            } else if (converter.getException() instanceof SignatureException) {
                // A SignatureException from the Windows store with a hash other than SHA1 becomes
                // UnsupportedAlgorithmException; every other case rethrows the converter
                // unchanged.
                if (params.keyStoreType == KeyStoreTypeEnum.WINDOWS_MY) {
                    if (params.options.hashAlgorithm != HashAlgorithmEnum.SHA1) {
                        throw new UnsupportedAlgorithmException("Signature algorithm is not supported exception", converter.getException());
                    }
                }
            }


            throw converter;
        }
        finally {
            if (cryptoProvider != null) {
                // Runs whether signing succeeded or failed, so BouncyCastle is registered again
                // afterwards.
                Security.insertProviderAt(cryptoProvider, 2);
            }
        }
    }

    /**
     * Builds the detached signature over the byte ranges preClose left outside the reserved gap.
     */
    private byte[] createPkcs7Signature(PdfSignatureAppearance sap, SigningParameters params)
            throws GeneralSecurityException, IOException {

        SigningOptions options = params.options;

        // No CRLs are passed, and the last argument is false because the subfilter is detached.
        PdfPKCS7 pk7 = new PdfPKCS7(params.privateKey, params.certificateChain, null, options.hashAlgorithm.toString(), sap.getProvider(), PdfName.ADBE_X509_RSA_SHA1.equals(subFilterName));

        InputStream range = sap.getRangeStream();
        // The enum's string form serves as the digest name here and in PdfPKCS7, so both must
        // accept it.
        MessageDigest messageDigest = MessageDigest.getInstance(options.hashAlgorithm.toString());
        byte[] bufData = new byte[8192];
        int nRead;
        // Stops when read returns -1 at the end of the ranges, digesting 8 KB at a time.
        while ((nRead = range.read(bufData)) > 0) {
            messageDigest.update(bufData, 0, nRead);
        }

        byte[] hashBytes = messageDigest.digest();
        Proxy proxy = null;

        if (!UserKeyStoreInfo.isBlank(options.proxyHost)) {
            String host = options.proxyHost;

            final String httpPrefix = "http://";
            if (host.startsWith(httpPrefix)) {
                // The prefix is stripped because InetSocketAddress takes a bare host name.
                host = host.substring(httpPrefix.length());
            }

            InetSocketAddress addr = new InetSocketAddress(host, options.proxyPort);
            proxy = new Proxy(Proxy.Type.HTTP, addr);
        }

        // The attributes embed the document hash and sign date; these bytes, not the document, are
        // what the private key signs through update.
        byte[] dataBytes = pk7.getAuthenticatedAttributeBytes(hashBytes, sap.getSignDate(), null);


        pk7.update(dataBytes, 0, dataBytes.length);

        TimestampClient tsc = null;
        if (!UserKeyStoreInfo.isBlank(options.timestampUrl)) {
            String tsaUrl = options.timestampUrl;

            final String httpPrefix = "http://";
            final String httpsPrefix = "https://";
            if (!tsaUrl.startsWith(httpPrefix) && !tsaUrl.startsWith(httpsPrefix)) {
                tsaUrl = httpPrefix + tsaUrl;
            }

            // The timestamp request goes through the same proxy as configured above.
            tsc = new TimestampClient(tsaUrl, options.timestampUser, options.timestampPassword);
            if (proxy != null) {
                tsc.setProxy(proxy);
            }

            if (!UserKeyStoreInfo.isBlank(options.timestampPolicyOid)) {
                tsc.setPolicyOid(options.timestampPolicyOid);
            }
        }

        // Must use the same hash and date as getAuthenticatedAttributeBytes so the encoded
        // attributes match what was signed; when tsc is set the timestamp is requested here and
        // can change the encoded length between passes.
        byte[] pk = pk7.getEncodedPKCS7(hashBytes, sap.getSignDate(), tsc, null);

        return pk;
    }

    private static void drawWatermark(PdfStamper stamper, int pageIndex, String data, float x, float y)
            throws DocumentException, IOException {
        // Helvetica with Cp1252 covers Western European characters in the watermark text.
        BaseFont font = BaseFont.createFont("Helvetica", "Cp1252", true);
        PdfContentByte cb = stamper.getOverContent(pageIndex);

        // Text is anchored at the page centre; e.g. a 600 by 800 page puts it at (300, 400), drawn
        // at 50 points and rotated 35 degrees over existing content.
        Rectangle page = stamper.getReader().getPageSize(pageIndex);
        float width = page.getWidth() / 2.0F;
        float height = page.getHeight() / 2.0F;

        // saveState and restoreState keep the grey fill from leaking into later drawing on the
        // over-content layer.
        cb.saveState();
        cb.setColorFill(Color.LIGHT_GRAY);
        cb.beginText();
        cb.setFontAndSize(font, 50.0F);
        cb.showTextAligned(Element.ALIGN_CENTER, data, width, height, 35.0F);

        cb.endText();
        cb.restoreState();
    }
}
