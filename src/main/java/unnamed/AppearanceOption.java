package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named signature appearance kept in the settings under the keys
 * signature.appearance.&lt;field&gt;.&lt;id&gt;. Id 0 is the built-in standard appearance, and also
 * marks a new appearance that takes its id when first saved.
 */
public final class AppearanceOption extends SignatureAppearanceBase {
    private static final Logger logger = Logger
            .getLogger(AppearanceOption.class.toString());
    private ApplicationSettings settings = ApplicationSettings.getInstance();
    private int id;
    private String name;

    public AppearanceOption() {
        this(0);
    }

    public AppearanceOption(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * A new appearance takes the next id, which is the one createNewAppearance named it after.
     * An id given elsewhere moves the id counter past it.
     */
    public final void save() {
        if (id == 0) {
            id = settings.nextSignatureAppearanceId();
        }
        while (settings.getCurrentSignatureAppearanceId() < id) {
            settings.nextSignatureAppearanceId();
        }
        String suffix = "." + id;
        settings.setProperty("signature.appearance.id" + suffix, Integer.toString(id));
        settings.setProperty("signature.appearance.name" + suffix, name);
        settings.setProperty("signature.appearance.renderingMode" + suffix, renderingMode.name());
        settings.setProperty("signature.appearance.graphicPath" + suffix, graphicPath);
        settings.setBooleanProperty("signature.appearance.includeName" + suffix, includeName);
        settings.setBooleanProperty("signature.appearance.includeReason" + suffix, includeReason);
        settings.setBooleanProperty("signature.appearance.includeLocation" + suffix, includeLocation);
        settings.setBooleanProperty("signature.appearance.includeDate" + suffix, includeDate);
        settings.setBooleanProperty("signature.appearance.includeDistinguishedName" + suffix,
                includeDistinguishedName);
        settings.setBooleanProperty("signature.appearance.includeLabels" + suffix, includeLabels);
        settings.setBooleanProperty("signature.appearance.includeFrame" + suffix, includeFrame);
        settings.setBooleanProperty("signature.appearance.includeLogo" + suffix, includeLogo);
        settings.setProperty("signature.appearance.logoPath" + suffix, logoPath);
    }

    public final void delete() {
        String[] fields = { "id", "name", "renderingMode", "graphicPath", "includeName",
                "includeReason", "includeLocation", "includeDate", "includeDistinguishedName",
                "includeLabels", "includeFrame", "includeLogo", "logoPath" };
        for (int i = 0; i < fields.length; i++) {
            settings.removeProperty("signature.appearance." + fields[i] + "." + id);
        }
    }

    /**
     * Reads the appearance stored under this id. An unknown rendering mode throws.
     */
    public final void loadFromSettings() {
        name = settings.getProperty("signature.appearance.name." + id);
        read("signature.appearance.", "." + id);
    }

    /**
     * Reads the older signatureAppearance.standard.* keys into this appearance and gives it the
     * default name for its id. Returns true if they could not be read.
     */
    public final boolean tryLoad() {
        try {
            read("signatureAppearance.standard.", "");
            name = Messages.format("digiSigner.dialog.signatureAppearance."
                    + "defaultSignatureAppearanceName.msg", Integer.toString(id));
            return false;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to read the older signature appearance settings", e);
            return true;
        }
    }

    /**
     * Tells why this appearance cannot be used for signing, or null if it can: its graphic or
     * logo file is gone.
     */
    public final String getMissingFileError() {
        if (renderingMode == SignatureRenderingModeEnum.GRAPHIC_AND_TEXT
                && !isFile(graphicPath)) {
            return Messages.format("digiSigner.dialog.chooseImageFile.openError.msg", graphicPath);
        }
        if (includeLogo && !isFile(logoPath)) {
            return Messages.format("digiSigner.dialog.chooseImageFile.openError.msg", logoPath);
        }
        return null;
    }

    /**
     * The appearance list shows the name.
     */
    @Override
    public final String toString() {
        return name;
    }

    /**
     * A key that is missing keeps the value this appearance already has.
     */
    private void read(String prefix, String suffix) {
        String mode = settings.getProperty(prefix + "renderingMode" + suffix);
        if (mode != null) {
            renderingMode = SignatureRenderingModeEnum.valueOf(mode);
        }
        graphicPath = settings.getProperty(prefix + "graphicPath" + suffix);
        includeName = flag(prefix + "includeName" + suffix, includeName);
        includeReason = flag(prefix + "includeReason" + suffix, includeReason);
        includeLocation = flag(prefix + "includeLocation" + suffix, includeLocation);
        includeDate = flag(prefix + "includeDate" + suffix, includeDate);
        includeDistinguishedName = flag(prefix + "includeDistinguishedName" + suffix,
                includeDistinguishedName);
        includeLabels = flag(prefix + "includeLabels" + suffix, includeLabels);
        includeFrame = flag(prefix + "includeFrame" + suffix, includeFrame);
        includeLogo = flag(prefix + "includeLogo" + suffix, includeLogo);
        logoPath = settings.getProperty(prefix + "logoPath" + suffix);
    }

    private boolean flag(String key, boolean value) {
        String s = settings.getProperty(key);
        return s == null ? value : Boolean.parseBoolean(s);
    }

    private static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }
}
