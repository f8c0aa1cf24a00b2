package unnamed;

import java.util.HashMap;

import org.icepdf.core.pobjects.fonts.ofont.Font;
import org.icepdf.core.util.Library;

/**
 * A font that adds nothing to its superclass.
 */
public class FallbackFont extends Font {

    public FallbackFont(Library library, HashMap fontDictionary) {
        super(library, fontDictionary);
    }
}
