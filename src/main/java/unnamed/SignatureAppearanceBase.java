package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

/**
 * What a visible signature shows. A new instance holds the default appearance, the one used when
 * not in pro mode.
 */
public class SignatureAppearanceBase {

    /**
     * Name and text by default; graphicPath and logoPath start null, with logo, frame and
     * distinguished name off.
     */
    SignatureRenderingModeEnum renderingMode = SignatureRenderingModeEnum.NAME_AND_TEXT;

    String graphicPath;

    boolean includeName = true;

    boolean includeReason = true;

    boolean includeLocation = true;

    boolean includeDate = true;

    boolean includeDistinguishedName = false;

    boolean includeLabels = true;

    boolean includeFrame = false;

    boolean includeLogo = false;

    String logoPath;
}
