package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

/**
 * Places a visible signature and fills in its appearance. iText draws the text, the name or the
 * graphic on layer 2; the logo and the frame go on the background layer 0.
 */
public final class AppearanceWriter {

    /**
     * The margin iText keeps inside the signature rectangle.
     */
    private static final float MARGIN = 2.0f;

    /**
     * The share of the height iText leaves free above the text when only text is shown.
     */
    private static final float TOP_SECTION = 0.3f;

    /**
     * The field is the named one if a name is given, else the drawn rectangle, in page space, on
     * the zero-based page pageIndex.
     */
    public final void writeAppearance(PdfStamper stamper, PdfSignatureAppearance appearance,
            SigningParameters params) throws IOException, DocumentException {
        if (params.fieldName != null) {
            appearance.setVisibleSignature(params.fieldName);
        } else {
            Rectangle2D.Float r = params.signatureRect;
            appearance.setVisibleSignature(new Rectangle(r.x, r.y, r.x + r.width, r.y + r.height),
                    params.pageIndex + 1, null);
        }
        // Only the background and text layers; no validity question mark.
        appearance.setAcro6Layers(true);

        SignatureAppearanceBase settings = params.appearance;
        switch (settings.renderingMode) {
        case GRAPHIC_AND_TEXT:
            appearance.setRender(PdfSignatureAppearance.SignatureRenderGraphicAndDescription);
            appearance.setSignatureGraphic(Image.getInstance(settings.graphicPath));
            break;
        case ONLY_TEXT:
            appearance.setRender(PdfSignatureAppearance.SignatureRenderDescription);
            break;
        default:
            appearance.setRender(PdfSignatureAppearance.SignatureRenderNameAndDescription);
            break;
        }

        X509Certificate cert = (X509Certificate) params.certificateChain[0];
        boolean labels = settings.includeLabels;
        StringBuilder text = new StringBuilder();
        if (settings.includeName) {
            addLine(text, labels ? "Digitally signed by " : "",
                    PdfPKCS7.getSubjectFields(cert).getField("CN"));
        }
        if (settings.includeDistinguishedName) {
            addLine(text, labels ? "DN: " : "", cert.getSubjectX500Principal().toString());
        }
        if (settings.includeReason && appearance.getReason() != null) {
            addLine(text, labels ? "Reason: " : "", appearance.getReason());
        }
        if (settings.includeLocation && appearance.getLocation() != null) {
            addLine(text, labels ? "Location: " : "", appearance.getLocation());
        }
        if (settings.includeDate || params.showDate) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
            addLine(text, labels ? "Date: " : "", format.format(appearance.getSignDate().getTime()));
        }
        appearance.setLayer2Text(text.toString());

        char sampleChar = 0;
        for (int i = 0; i < text.length(); i++) {
            sampleChar = (char) Math.max(sampleChar, text.charAt(i));
        }
        appearance.setLayer2Font(FontLoader.getFont(sampleChar > 255 ? BaseFont.IDENTITY_H
                : BaseFont.CP1252, sampleChar));

        Rectangle rect = appearance.getRect();
        if (settings.includeLogo) {
            Image logo = Image.getInstance(settings.logoPath);
            // Text alone leaves the top section free for the logo; beside a name or graphic it
            // goes behind the whole field.
            if (settings.renderingMode == SignatureRenderingModeEnum.ONLY_TEXT) {
                addImage(appearance.getLayer(0), logo, new Rectangle(MARGIN, rect.getHeight()
                        * (1 - TOP_SECTION), rect.getWidth() - MARGIN, rect.getHeight() - MARGIN),
                        HorizontalAlignment.LEFT);
            } else {
                addImage(appearance.getLayer(0), logo, new Rectangle(MARGIN, MARGIN,
                        rect.getWidth() - MARGIN, rect.getHeight() - MARGIN),
                        HorizontalAlignment.CENTER);
            }
        }
        if (settings.includeFrame) {
            PdfTemplate background = appearance.getLayer(0);
            background.setLineWidth(1.0f);
            background.rectangle(0.5f, 0.5f, rect.getWidth() - 1.0f, rect.getHeight() - 1.0f);
            background.stroke();
        }
    }

    private static void addLine(StringBuilder text, String label, String value) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(label).append(value);
    }

    /**
     * Scales the image to fit the box, keeping its proportions, centred vertically.
     */
    private static void addImage(PdfTemplate layer, Image image, Rectangle box,
            HorizontalAlignment alignment) throws DocumentException {
        float scale = Math.min(box.getWidth() / image.getWidth(), box.getHeight()
                / image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        float x = box.getLeft();
        switch (alignment) {
        case CENTER:
            x += (box.getWidth() - w) / 2;
            break;
        default:
            break;
        }
        layer.addImage(image, w, 0, 0, h, x, box.getBottom() + (box.getHeight() - h) / 2);
    }
}
