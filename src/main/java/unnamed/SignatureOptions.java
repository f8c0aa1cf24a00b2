/*
 * Signing options that save themselves into the shared ApplicationSettings. writeToSettings always
 * stores reason, location and contact under signature.* keys. In pro mode it also stores the
 * appearance id, certification level, timestamp server details, hash algorithm and proxy.
 * hasSetting treats a blank stored value as absent, which is how SignatureOptionsHolder decides
 * whether to load a field.
 */
package unnamed;

public final class SignatureOptions extends SigningOptions {

    ApplicationSettings settings = ApplicationSettings.getInstance();

    int appearanceId = 0;

    /**
     * When false, writeToSettings removes any stored timestamp password instead of saving it.
     */
    boolean savePassword = true;

    public final void writeToSettings() {
        settings.setProperty("signature.reason", reason);
        settings.setProperty("signature.location", location);
        settings.setProperty("signature.contact", contact);
        if (settings.isProMode()) {
            settings.setProperty("signature.appearanceId", Integer
                .toString(appearanceId));
            // Enums are stored by name() so that SignatureOptionsHolder can restore them with
            // valueOf; certificationLevel and hashAlgorithm must be non-null here.
            settings.setProperty("signature.certificationLevel",
                certificationLevel.name());
            settings.setProperty("signature.tsaServerUrl", timestampUrl);
            settings.setProperty("signature.tsaServerAccount", timestampUser);
            if (savePassword) {
                settings.setProperty("signature.tsaServerPassword",
                    timestampPassword);
            } else {
                settings.removeProperty("signature.tsaServerPassword");
            }
            settings.setBooleanProperty("signature.tsaServerSavePassword",
                savePassword);
            settings.setProperty("signature.tsaServerPolicyOid", timestampPolicyOid);
            settings.setProperty("signature.hashAlgorithm", hashAlgorithm
                .name());
            settings.setProperty("signature.proxyServerHost", proxyHost);
            // The port is stored as decimal text and read back with Integer.parseInt.
            settings.setProperty("signature.proxyServerPort", Integer
                .toString(proxyPort));
        }
    }

    String getSetting(String key) {
        return settings.getProperty(key);
    }

    boolean hasSetting(String key) {
        String value = settings.getProperty(key);
        if (!UserKeyStoreInfo.isBlank(value)) {
            return true;
        }
        return false;
    }

}
