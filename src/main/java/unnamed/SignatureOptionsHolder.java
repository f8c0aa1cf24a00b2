package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;

/**
 * Lazily created single holder of the current signing options; creation is not synchronized.
 */
public final class SignatureOptionsHolder {

    private static SignatureOptionsHolder instance = null;

    private SignatureOptions options = new SignatureOptions();

    public static SignatureOptionsHolder getInstance() {
        if (instance == null) {
            instance = new SignatureOptionsHolder();
        }
        return instance;
    }

    /**
     * Loads each stored value over the defaults; missing or blank keys keep the defaults.
     */
    private SignatureOptionsHolder() {
        if (options.hasSetting("signature.reason")) {
            String reason = options.getSetting("signature.reason");
            options.reason = reason;
        }
        if (options.hasSetting("signature.location")) {
            String location = options.getSetting("signature.location");
            options.location = location;
        }
        if (options.hasSetting("signature.contact")) {
            String contact = options.getSetting("signature.contact");
            options.contact = contact;
        }
        // Pro-only keys are read only in pro mode, the same condition under which writeToSettings
        // writes them.
        if (options.settings.isProMode()) {
            if (options.hasSetting("signature.appearanceId")) {
                // A non-numeric stored value throws NumberFormatException, and the holder is not
                // created.
                int appearanceId = Integer.parseInt(options
                    .getSetting("signature.appearanceId"));
                options.appearanceId = appearanceId;
            }
            // The stored name must match an enum constant exactly, or valueOf throws
            // IllegalArgumentException.
            if (options.hasSetting("signature.certificationLevel")) {
                CertificationLevelEnum certLevel = CertificationLevelEnum
                    .valueOf(options
                        .getSetting("signature.certificationLevel"));
                options.certificationLevel = certLevel;
            }
            if (options.hasSetting("signature.tsaServerUrl")) {
                String tsaUrl = options.getSetting("signature.tsaServerUrl");
                options.timestampUrl = tsaUrl;
            }
            if (options.hasSetting("signature.tsaServerAccount")) {
                String tsaAccount = options
                    .getSetting("signature.tsaServerAccount");
                options.timestampUser = tsaAccount;
            }
            if (options.hasSetting("signature.tsaServerPassword")) {
                String tsaPassword = options
                    .getSetting("signature.tsaServerPassword");
                options.timestampPassword = tsaPassword;
            }
            if (options.hasSetting("signature.tsaServerSavePassword")) {
                String key = "signature.tsaServerSavePassword";
                boolean savePassword = options.settings
                    .getBooleanProperty(key);
                options.savePassword = savePassword;
            }
            if (options.hasSetting("signature.tsaServerPolicyOid")) {
                String oid = options.getSetting("signature.tsaServerPolicyOid");
                options.timestampPolicyOid = oid;
            }
            if (options.hasSetting("signature.hashAlgorithm")) {
                String algorithm = options.getSetting("signature.hashAlgorithm");
                HashAlgorithmEnum hash = HashAlgorithmEnum.valueOf(algorithm);
                options.hashAlgorithm = hash;
            }
            if (options.hasSetting("signature.proxyServerHost")) {
                String host = options.getSetting("signature.proxyServerHost");
                options.proxyHost = host;
            }
            if (options.hasSetting("signature.proxyServerPort")) {
                int port = Integer.parseInt(options
                    .getSetting("signature.proxyServerPort"));
                options.proxyPort = port;
            }
        }
    }

    public final SignatureOptions getOptions() {
        return options;
    }

    /**
     * Replaces the current options and saves them to settings at once.
     */
    public final void setOptions(SignatureOptions options) {
        this.options = options;
        options.writeToSettings();
    }

    /**
     * Changing the appearance saves all options, not only the id.
     */
    public final void setAppearanceId(int id) {
        options.appearanceId = id;
        options.writeToSettings();
    }

    /**
     * Returns new options with defaults, not loaded from settings.
     */
    public static SignatureOptions createOptions() {
        return new SignatureOptions();
    }
    
}
