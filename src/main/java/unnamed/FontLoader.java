/*
 * Supplies iText fonts for rendering text and caches two of them. getFont returns either a lazily
 * built identity-encoded font made from a TrueType resource or a standard Helvetica Cp1252 font.
 * The resource bytes are read once by readFontData, from the path that ApplicationSettings
 * reports, and are shared with registerFont, which also gives them to the AWT graphics
 * environment. Every method is static synchronized on the class, so when getFont calls into the
 * create methods it reuses the lock it already holds.
 */
package unnamed;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontLoader {
    /**
     * Raw bytes of the font resource, filled on the first successful read and reused afterwards.
     */
    private static byte fontBytes[] = null;

    private static Font defaultFont;

    private static Font identityFont;

    /**
     * Registers the default font with the local graphics environment.
     */
    public static synchronized void registerFont() {
        try {
            java.awt.Font font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(readFontData()));
            GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            graphicsEnv.registerFont(font);
        }
        catch (Exception e) {
            //ignore
        }
    }

    /**
     * Returns the font for the given encoding and sample character, creating it on first use.
     *
     * @param encoding   encoding of the font.
     * @param sampleChar character that is going to be displayed by the font.
     * @return font.
     */
    public static synchronized Font getFont(String encoding, char sampleChar) {
        // Any sample character whose code is above 50 goes to the identity font even when another
        // encoding is asked for: 'A' (65) does, while '1' (49) with Cp1252 takes the default font.
        if (encoding.equals("Identity-H") || sampleChar > 50) {
            // The identity font stays null only if both the embedded font and Helvetica fail, and
            // in that case the next call tries again.
            if (identityFont == null) {
                identityFont = createIdentityFont();
            }
            return identityFont;
        }
        else {
            // createDefaultFont returns null if Helvetica cannot be created, so a failure here is
            // retried on every call.
            if (defaultFont == null) {
                defaultFont = createDefaultFont();
            }
            return defaultFont;
        }
    }

    private static synchronized Font createDefaultFont() {
        Font result = null;

        try {
            BaseFont baseFont = BaseFont.createFont("Helvetica", "Cp1252", true);
            result = new Font(baseFont);
        }
        catch (Exception e) {
            //failed to load even standard font
        }
        return result;
    }

    private static synchronized Font createIdentityFont() {
        BaseFont baseFont;
        try {
            // Embeds the font from the in-memory bytes under its file name; any failure here,
            // including a failed resource read, falls through to Helvetica.
            baseFont = BaseFont.createFont(getFontFileName(), "Identity-H", true, true, readFontData(), null);
        }
        catch (Exception e) {
            try {
                //use standard font redistributed with itext library
                baseFont = BaseFont.createFont("Helvetica", "Cp1252", true);
            }
            catch (Exception e1) {
                //failed to load even standard font
                baseFont = null;
            }
        }

        return baseFont != null ? new Font(baseFont) : null;
    }

    private static synchronized byte[] readFontData() throws IOException {
        if (fontBytes == null) {

            ApplicationSettings.getInstance();
            String fontFileName = ApplicationSettings.getDefaultFontPath();
            InputStream inputStream = FontLoader.class.getResourceAsStream(fontFileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte buf[] = new byte[4096];
            int length;
            while ((length = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, length);
            }
            inputStream.close();
            bos.close();
            fontBytes = bos.toByteArray();
        }
        return fontBytes;
    }

    private static synchronized String getFontFileName() {
        ApplicationSettings.getInstance();
        String defaultFontLocation = ApplicationSettings.getDefaultFontPath();
        // Keeps the part after the last slash, so "a/b/c.ttf" gives "c.ttf"; with no slash
        // lastIndexOf is -1 and the whole path is returned.
        return defaultFontLocation.substring(defaultFontLocation.lastIndexOf("/") + 1);
    }
}
