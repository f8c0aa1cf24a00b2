package unnamed;

import java.util.Hashtable;

import org.icepdf.core.pobjects.fonts.ofont.Font;
import org.icepdf.core.util.Library;

/**
 * Used by SigningFontFactory when no other font could be built. It adds nothing to its superclass.
 */
public class FallbackFont extends Font {

    public FallbackFont(Library library, Hashtable fontDictionary) {
        super(library, fontDictionary);
    }
}
