/*
 * Holds signature appearance options in memory by numeric id and fills them from application
 * settings once, when the first getInstance call builds the single instance. Entry 0 is a built-in
 * standard option, and the rest come from properties whose keys start with
 * signature.appearance.id. addAppearance and removeAppearance also call each option's save or
 * delete.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppearanceRegistry {
    private static final Logger logger = Logger
            .getLogger(AppearanceRegistry.class.toString());
    private static AppearanceRegistry instance = null;
    private ApplicationSettings settings = ApplicationSettings.getInstance();
    /**
     * TreeMap keyed by Integer id, so getAppearances and the name search see options in ascending
     * id order.
     */
    private SortedMap appearances = new TreeMap();

    public static AppearanceRegistry getInstance() {
        if (instance == null) {
            instance = new AppearanceRegistry();
        }
        return instance;
    }

    private AppearanceRegistry() {
        // Field initializers run before this body, so settings is already set when loadAppearances
        // reads property names.
        this.loadAppearances();
    }

    public final List getAppearances() {
        return new ArrayList(this.appearances.values());
    }

    public final AppearanceOption getAppearance(int appearanceId) {
        // Returns null when no option has this id.
        return (AppearanceOption) this.appearances
                .get(Integer.valueOf(appearanceId));
    }

    public final AppearanceOption getAppearanceByName(String name) {
        AppearanceOption retval = null;
        // Linear scan in id order where the first match wins; a null name never matches, so the
        // result is null.
        Iterator it = this.appearances.values().iterator();
        while (it.hasNext()) {
            AppearanceOption appearance = (AppearanceOption) it.next();
            if (appearance.getName().equals(name)) {
                retval = appearance;
                break;
            }
        }
        return retval;
    }

    public final void addAppearance(AppearanceOption appearance) {
        // save runs before the put, so an option whose save throws is not registered; an existing
        // entry with the same id is replaced.
        appearance.save();
        this.appearances.put(Integer.valueOf(appearance.getId()),
                appearance);
    }

    public final void removeAppearance(AppearanceOption appearance) {
        this.appearances.remove(Integer.valueOf(appearance.getId()));
        appearance.delete();
    }

    private void loadAppearances() {
        AppearanceOption standard = new AppearanceOption(0);
        standard.setName(Messages.getString(
                "digiSigner.dialog.signPdf.common.appearance.standard" + ".msg"));
        this.appearances.put(Integer.valueOf(0), standard);
        Set propertyNames = this.settings.getPropertyNames();

        // Option 1 is read through tryLoad only when neither id property exists but the standard
        // rendering mode property does; it is added and made the selected appearance only when
        // tryLoad returns false.
        if ((!(propertyNames.contains("signature.appearanceId")))
                && (!(propertyNames.contains("signature.appearance.id.1")))) {
            if ((propertyNames.contains("signatureAppearance.standard.renderingMode"))) {
                AppearanceOption defaultAppearance = new AppearanceOption(1);

                boolean loadFailed = defaultAppearance.tryLoad();
                if (!(loadFailed)) {
                    this.addAppearance(defaultAppearance);

                    SignatureOptionsHolder.getInstance().setAppearanceId(1);
                }
            }
        }
        Iterator it = propertyNames.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if ((key.startsWith("signature.appearance.id."))) {
                try {
                    String value = this.settings.getProperty(key);
                    // The id comes from the property value, not the key suffix; a non-numeric
                    // value throws NumberFormatException, which the catch logs before moving to
                    // the next key. A loaded id already in the map, including 0, replaces that
                    // entry.
                    int id = Integer.valueOf(value).intValue();
                    AppearanceOption appearance = new AppearanceOption(id);
                    appearance.loadFromSettings();

                    this.appearances
                            .put(Integer.valueOf(id), appearance);
                } catch (Exception e) {
                    logger.log(Level.WARNING,
                            "Failed to load signature appearance under property " + key, e);
                }
            }
        }
    }

    public final AppearanceOption createNewAppearance() {
        AppearanceOption newAppearance = new AppearanceOption();
        // The default name uses the current id plus one, e.g. 4 gives the argument "5"; the option
        // is neither saved nor registered here, which addAppearance does.
        int maxId = this.settings.getCurrentSignatureAppearanceId();
        newAppearance.setName(Messages.format(
                "digiSigner.dialog.signatureAppearance."
                        + "defaultSignatureAppearanceName.msg",
                Integer.toString(maxId + 1)));
        return newAppearance;
    }
}
