package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.pobjects.Stream;
import org.icepdf.core.pobjects.fonts.Font;
import org.icepdf.core.pobjects.fonts.FontFactory;
import org.icepdf.core.pobjects.fonts.FontFile;
import org.icepdf.core.util.Library;

/**
 * SigningFontFactory extends the default font creation process by providing a font substitution fallback and by
 * using the DigiEngineFont class when it is on the classpath.
 */
public class SigningFontFactory extends FontFactory {

    private static final Logger LOG =
                Logger.getLogger(SigningFontFactory.class.toString());

    /**
     * Null until the first check, then the cached result of loading DigiEngineFont.
     */
    private Boolean digiEngineAvailable = null;

    private static SigningFontFactory sharedInstance;

    /**
     * Created on the first call and returned for every later one.
     */
    public static SigningFontFactory sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SigningFontFactory();
        }
        return sharedInstance;
    }

    @Override
    public Font getFont(Library library, Hashtable fontDictionary) {

        Font font = null;

        // Order of preference: the superclass font engine, then DigiEngineFont loaded by
        // reflection, then FallbackFont. This method never returns null.
        if (foundFontEngine()) {
            // we have the new font engine
            font = super.getFont(library, fontDictionary);
        }
        else if (isDigiEngineAvailable()) {
            try {
                Class fontClass = Class.forName("com.digisigner.gui.common.font.pro.DigiEngineFont");
                // The class needs a constructor taking (Library, Hashtable). Any failure,
                // including a missing class, is caught and leads to the fallback.
                Constructor cons = fontClass.getDeclaredConstructor(new Class[]{Library.class, Hashtable.class});
                font = (Font) cons.newInstance(library, fontDictionary);
            } catch (Throwable e) {
                // log and fall back to font substitution.
                LOG.log(Level.SEVERE,
                        "Failed to load digi engine font class,falling back to font substitution",
                        e);
            }
        }

        // apply a fallback font rendered.
        if (font == null) {
            font = new FallbackFont(library, fontDictionary);
        }

        return font;
    }

    @Override
    public FontFile createFontFile(Stream fontStream, int fontType) {

        FontFile fontFile = null;

        // Returns null when the font engine is absent and awtFontLoading is off, or when AWT
        // cannot read the stream.
        if (foundFontEngine()) {
            // we have the new font engine
            fontFile = super.createFontFile(fontStream, fontType);
        }
        // otherwise load the font through awt if enabled
        else if (awtFontLoading) {

            java.awt.Font awtFont;
            InputStream in = null;
            try {
                in = fontStream.getInputStreamForDecodedStreamBytes();
                // java.awt.Font.createFont accepts only TRUETYPE_FONT or TYPE1_FONT. Other
                // fontType values throw, end up in the catch and give null.
                awtFont = java.awt.Font.createFont(fontType, in);
                if (awtFont != null) {
                    fontFile = new AwtFont(awtFont);
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.fine("Successfully created embedded font: " +
                                fontTypeToString(fontType));
                    }
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                        LOG.log(Level.FINE, "Error closing font stream.", e);
                    }
                }
            } catch (Throwable e) {
                LOG.log(Level.FINE, "Error reading font file with ", e);

                try {
                    if (in != null)
                        in.close();
                } catch (Throwable ee) {
                    LOG.log(Level.FINE, "Error closing font stream.", e);
                }
            }
        }
        return fontFile;
    }

    @Override
    public FontFile createFontFile(File fontFile, int type) {

        FontFile fontFileFont = null;

        if (foundFontEngine()) {
            // we have the new font engine
            fontFileFont = super.createFontFile(fontFile, type);
        } else {

            // Unlike the stream variant, this path does not check awtFontLoading.
            java.awt.Font currentFont;
            try {
                currentFont = java.awt.Font.createFont(type, fontFile);
                if (currentFont != null) {
                    fontFileFont = new AwtFont(currentFont);
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.fine("Successfully loaded font: " + fontFile);
                    }
                }
            } catch (Throwable e) {
                LOG.log(Level.FINE, "Error ready font file with ", e);
            }
        }

        return fontFileFont;
    }

    /**
     * Checks to see if the DigiEngineFont class is on the classpath. The result is cached.
     *
     * @return true, if the DigiEngineFont class could be loaded via the current class loader, otherwise false.
     */
    private boolean isDigiEngineAvailable() {

        // Checked once, and a failed load is cached too, so a class added later is not seen.
        if (digiEngineAvailable == null) {
            try {
                Class.forName("com.digisigner.gui.common.font.pro.DigiEngineFont");
                digiEngineAvailable = true;
            } catch (Throwable e) {
                digiEngineAvailable = false;
                LOG.info("Failed to load digi engine font class");
            }
        }

        return digiEngineAvailable;
    }
}
