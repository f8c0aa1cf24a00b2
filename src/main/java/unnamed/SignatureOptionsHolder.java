/*
 * Lazily created single holder of the current SignatureOptions. Its constructor starts from
 * default field values and overwrites each one whose stored setting is non-blank. It reads the
 * pro-mode fields only in pro mode, mirroring SignatureOptions.writeToSettings. setOptions and
 * setAppearanceId change the held options and write them back to settings at once. createOptions
 * returns a new, unloaded instance.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;

public final class SignatureOptionsHolder {

    private static SignatureOptionsHolder instance = null;

    private SignatureOptions options = new SignatureOptions();

    /**
     * Built on the first call; every later call returns the same instance.
     */
    public static SignatureOptionsHolder getInstance() {
        if (instance == null) {
            instance = new SignatureOptionsHolder();
        }
        return instance;
    }

    private SignatureOptionsHolder() {
        if (options.hasSetting("signature.reason")) {
            options.reason = options.getSetting("signature.reason");
        }
        if (options.hasSetting("signature.location")) {
            options.location = options.getSetting("signature.location");
        }
        if (options.hasSetting("signature.contact")) {
            options.contact = options.getSetting("signature.contact");
        }
        if (options.settings.isProMode()) {
            if (options.hasSetting("signature.appearanceId")) {
                // parseInt throws NumberFormatException on non-numeric stored text, which aborts
                // construction of the holder.
                options.appearanceId = Integer.parseInt(options
                    .getSetting("signature.appearanceId"));
            }
            if (options.hasSetting("signature.certificationLevel")) {
                // valueOf needs the exact constant name that writeToSettings stored; an unknown
                // name throws IllegalArgumentException.
                options.certificationLevel = CertificationLevelEnum
                    .valueOf(options
                        .getSetting("signature.certificationLevel"));
            }
            if (options.hasSetting("signature.tsaServerUrl")) {
                options.timestampUrl = options.getSetting("signature.tsaServerUrl");
            }
            if (options.hasSetting("signature.tsaServerAccount")) {
                options.timestampUser = options
                    .getSetting("signature.tsaServerAccount");
            }
            if (options.hasSetting("signature.tsaServerPassword")) {
                options.timestampPassword = options
                    .getSetting("signature.tsaServerPassword");
            }
            // The flag is read only when its key is non-blank, so a missing key keeps the default
            // true.
            if (options.hasSetting("signature.tsaServerSavePassword")) {
                options.savePassword = options.settings
                    .getBooleanProperty("signature.tsaServerSavePassword");
            }
            if (options.hasSetting("signature.tsaServerPolicyOid")) {
                options.timestampPolicyOid = options.getSetting("signature.tsaServerPolicyOid");
            }
            if (options.hasSetting("signature.hashAlgorithm")) {
                options.hashAlgorithm = HashAlgorithmEnum.valueOf(options.getSetting("signature.hashAlgorithm"));
            }
            if (options.hasSetting("signature.proxyServerHost")) {
                options.proxyHost = options.getSetting("signature.proxyServerHost");
            }
            if (options.hasSetting("signature.proxyServerPort")) {
                options.proxyPort = Integer.parseInt(options
                    .getSetting("signature.proxyServerPort"));
            }
        }
    }

    public final SignatureOptions getOptions() {
        return options;
    }

    /**
     * The given object becomes the held one, so later changes to it are seen through getOptions,
     * and it is persisted right away.
     */
    public final void setOptions(SignatureOptions options) {
        this.options = options;
        options.writeToSettings();
    }

    public final void setAppearanceId(int id) {
        options.appearanceId = id;
        options.writeToSettings();
    }

    /**
     * Each call builds a new object with default field values and no saved settings loaded, though
     * it shares the settings singleton.
     */
    public static SignatureOptions createOptions() {
        return new SignatureOptions();
    }
    
}
