package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Loads key entries from PKCS#11 tokens through the SunPKCS11 provider.
 */
public final class Pkcs11TokenLoader extends CertificateStore {

    public Pkcs11TokenLoader() {
    }

    /**
     * Creates a PKCS#11 provider for the given token library.
     *
     * @param name        name of the provider
     * @param libraryPath path of the token library shared library or dll
     * @return provider
     */
    public static Provider createProvider(String name, File libraryPath) {
        try {
            // The library path goes through a system property and is referenced as ${...} in the
            // config, so no special characters need escaping inside the config text; each call
            // overwrites the property for the whole JVM.
            System.setProperty("com.digisigner.core.pkcs11LibraryPath", libraryPath.getAbsolutePath());
            StringBuffer config = new StringBuffer();
            config.append("name=\"").append(name).append("\"\n");
            config.append("library=").append("${com.digisigner.core.pkcs11LibraryPath}");

            // The JDK's SunPKCS11 provider is configured with the config text; "--" marks it as
            // inline text rather than a file name.
            return Security.getProvider("SunPKCS11").configure("--" + config);
        }
        catch (ProviderException e) {
            Throwable t = e.getCause();
            if (t instanceof ProviderException) {
                // This provider message means no token slot was found, reported as an inaccessible
                // token; other provider errors are rethrown unchanged.
                if ((t.getMessage()).startsWith("slotListIndex is 0")) {
                    throw new ValidationException("Token is not accessible", e);
                }
            }
            throw e;
        }

    }

    /**
     * Loads key store from a PKCS#11 token using the specified provider.
     *
     * @param passwordCallback a callback to request password
     * @param provider provider of the token
     * @return loaded entries
     */
    public final List listIdentities(CallbackHandler passwordCallback, Provider provider) {
        return getPrivateKeyEntries(loadKeyStore(passwordCallback, provider), null);
    }

    private static KeyStore loadKeyStore(CallbackHandler passwordCallback, Provider provider) {
        try {
            // The password is asked through the callback only when the key store is built.
            return KeyStore.Builder.newInstance(KeyStoreTypeEnum.PKCS11.toString(), provider, new KeyStore.CallbackHandlerProtection(passwordCallback)).getKeyStore();
        }
        catch (KeyStoreException e) {
            Throwable cause = e.getCause();
            // Walks the cause chain and stops at the first of the three known types; if none is
            // found cause ends as null and the generic error is thrown.
            while (cause != null) {
                if (cause instanceof PKCS11Exception || cause instanceof KeyStoreAccessException || cause instanceof NoSuchAlgorithmException) {
                    break;
                }
                cause = cause.getCause();
            }
            if (cause instanceof NoSuchAlgorithmException) {
                //Token is not accessible
                throw new ValidationException("Token is not accessible", e);
            }
            else if (cause instanceof PKCS11Exception) {
                PKCS11Exception pkcs11Exception = (PKCS11Exception) cause;
                // Only wrong and locked PINs get their own exception; other PKCS#11 codes fall
                // through to the generic error.
                if (pkcs11Exception.getErrorCode() == 0xA0L /* CKR_PIN_INCORRECT */) {
                    throw new ProcessingException("Wrong key store password for token", e);
                }
                else if (pkcs11Exception.getErrorCode() == 0xA4L /* CKR_PIN_LOCKED */) {
                    throw new SigningException("Token is locked", e);
                }
            }
            else if (cause instanceof KeyStoreAccessException) {
                throw (KeyStoreAccessException) cause;
            }

            throw new ApplicationException("Failed to load token key store", e);
        }
    }
}
