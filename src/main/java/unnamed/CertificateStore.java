/*
 * Reads key stores from a file, a URL, the Windows key store or the JRE cacerts file, and writes
 * lists of certificates to a file as trusted entries. Every store instance comes from
 * getKeyStoreInstance, which briefly unregisters the BouncyCastle provider so that the other
 * installed providers resolve the store type, then puts it back at position 2. Loaded stores are
 * filtered by getPrivateKeyEntries or by getTrustedCertificates. getPrivateKeyEntries keeps
 * private key entries whose certificate passes CertificateChecker now and allows signing.
 * getTrustedCertificates keeps trusted certificate entries. Failures become ApplicationException,
 * except a detected wrong password in file and URL loads, which becomes ProcessingException.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertificateStore {

    /**
     * Loads certificates(keys) from private keystore
     */
    public final List loadCertificatesFromFile(File file, KeyStoreTypeEnum keyStoreType, String password) {

        // The same password unlocks the store and, in getPrivateKeyEntries, every key entry, so a
        // key protected by a different password makes the whole call fail with
        // ApplicationException.
        KeyStore store =  readKeyStoreFile(file, keyStoreType, password);

        // The list holds KeyStore.PrivateKeyEntry objects, not certificates; entries failing the
        // validity or key usage checks are dropped, so the list can be empty.
        return getPrivateKeyEntries(store, password);

    }

    /**
     * Loads trusted certificates from a keystore file without using the password
     */
    public final List loadCertificatesWithoutPassword(File file, KeyStoreTypeEnum keyStoreType, String password) {

        // Null reaches KeyStore.load, so the store is opened without a password, and only trusted
        // certificate entries are read, so no private key is ever unlocked.
        KeyStore store = readKeyStoreFile(file, keyStoreType, null);

        return getTrustedCertificates(store);

    }

    /**
     * Saves certificate as trusted cert to keystore
     */
    public final void saveCertificates(List certs, File file, KeyStoreTypeEnum keyStoreType, String password) {

        FileOutputStream out = null;
        try {
            // A new empty store is built each time, so an existing file is replaced, not merged.
            KeyStore store = getKeyStoreInstance(keyStoreType.toString());
            // load(null, null) initializes an empty store; without it setCertificateEntry throws
            // KeyStoreException.
            store.load(null, null);

            for (int i = 0; i < certs.size(); i++) {
                // Each element must be an X509Certificate, otherwise ClassCastException escapes
                // uncaught.
                X509Certificate cert = (X509Certificate) certs.get(i);

                // Aliases follow list position, e.g. three certificates become trustedEntry0,
                // trustedEntry1 and trustedEntry2.
                store.setCertificateEntry("trustedEntry" + i, cert);
            }

            out = new FileOutputStream(file);
            // password must not be null here, since toCharArray is called on it directly.
            store.store(out, password.toCharArray());

        } catch (IOException e) {
            throw new ApplicationException("Failed to save certificates in file " + file.getPath(), e);
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to save certificates in file " + file.getPath(), ge);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // ignore
            }

        }
    }

    /**
     * A null password becomes a null char array, which is passed unchanged to KeyStore.load.
     */
    private KeyStore readKeyStoreFile(File file, KeyStoreTypeEnum keyStoreType, String password) {

        FileInputStream stream = null;
        try {
            KeyStore store = getKeyStoreInstance(keyStoreType.toString());

            char[] pass = null;
            if (password != null) {
                pass = password.toCharArray();
            }

            stream = new FileInputStream(file);
            store.load(stream, pass);
            stream.close();

            return store;
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to load key store from file " + file.getPath(), ge);
        } catch (IOException e) {
            // A wrong password reaches here as an IOException whose cause is BadPaddingException
            // or UnrecoverableKeyException; mapping it to ProcessingException lets callers tell it
            // apart from a damaged or unreadable file.
            if (e.getCause() instanceof javax.crypto.BadPaddingException || e.getCause() instanceof java.security.UnrecoverableKeyException) {
                throw new ProcessingException("Wrong key store password for " + file.getPath(), e);
            }
            throw new ApplicationException("Failed to load key store from file " + file.getPath(), e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Works like loadCertificatesFromFile but reads through url.openStream, so any URL scheme the
     * JVM can open is accepted.
     */
    public final List loadCertificatesFromUrl(URL url, KeyStoreTypeEnum keyStoreType, String password) {
        KeyStore store =  readKeyStoreUrl(url, keyStoreType, password);

        return getPrivateKeyEntries(store, password);

    }

    /**
     * Mirrors readKeyStoreFile, including the wrong-password mapping, with the URL instead of the
     * file path in messages.
     */
    private KeyStore readKeyStoreUrl(URL url, KeyStoreTypeEnum keyStoreType, String password) {

        InputStream stream = null;
        try {
            KeyStore store = getKeyStoreInstance(keyStoreType.toString());

            char[] pass = null;
            if (password != null) {
                pass = password.toCharArray();
            }

            stream = url.openStream();
            store.load(stream, pass);
            stream.close();

            return store;
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to load key store from url " + url.toString(), ge);
        } catch (IOException e) {
            if (e.getCause() instanceof javax.crypto.BadPaddingException || e.getCause() instanceof java.security.UnrecoverableKeyException) {
                throw new ProcessingException("Wrong key store password for " + url.toString(), e);
            }
            throw new ApplicationException("Failed to load key store from url " + url.toString(), e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns private key entries from local Ms windows storage
     */
    public final List getWindowsCertificates() {
        KeyStore windowsKeyStore = loadWindowsKeyStore(KeyStoreTypeEnum.WINDOWS_MY);

        // With a null password each entry is requested with PasswordProtection(null), and the same
        // validity and key usage filter applies as for file stores.
        return getPrivateKeyEntries(windowsKeyStore, null);
    }

    /**
     * Loads with no stream and no password because the store's contents are read by its provider;
     * the enum's string form must name a store type some registered provider supports.
     */
    public KeyStore loadWindowsKeyStore(KeyStoreTypeEnum keyStoreType) {
        KeyStore store;
        try {
            store = getKeyStoreInstance(keyStoreType.toString());

            store.load(null, null);
            return store;
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to load MS Windows key store", ge);
        } catch (IOException e) {
            throw new ApplicationException("Failed to load MS Windows key store", e);
        }
    }

    public KeyStore loadCacertsKeyStore() {
        FileInputStream stream = null;
        // The JRE default trust store sits at java.home/lib/security/cacerts; it is opened as JKS
        // with a null password, so no password is needed to read its certificates.
        String javaHome = (System.getProperty("java.home"));
        File lib = new File(javaHome, "lib");
        File security = new File(lib, "security");
        File cacertsFile = new File(security, "cacerts");

        try {
            stream = new FileInputStream(cacertsFile);

            KeyStore store = getKeyStoreInstance("JKS");
            store.load(stream, null);

            return store;
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to load cacerts key store", ge);
        } catch (IOException e) {
            throw new ApplicationException("Failed to load cacerts key store", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

    }

    /**
     * The provider list is JVM-wide state, also changed the same way by PdfSigner.signPdf;
     * BouncyCastle returns at position 2 whatever its earlier position was, and nothing changes if
     * it was not registered.
     */
    private static KeyStore getKeyStoreInstance(String storeType) throws KeyStoreException {
        Provider provider = null;
        try {
            // BouncyCastle is taken out while the key store is created and put back afterwards
            if((provider =  Security.getProvider(BouncyCastleProvider.PROVIDER_NAME)) != null) {
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            }
            return KeyStore.getInstance(storeType);
        }
        finally {
            if(provider != null)
                Security.insertProviderAt(provider, 2);
        }
    }

    /**
     * A null password is accepted and turned into PasswordProtection(null) for each entry.
     */
    protected final List getPrivateKeyEntries(KeyStore store, String password) {
        List res = new ArrayList();

        try {
            for (Enumeration enumeration = store.aliases(); enumeration.hasMoreElements();) {
                String alias = (String) enumeration.nextElement();

                if (store.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    char[] pass = null;
                    if (password != null) {
                        pass = password.toCharArray();
                    }

                    // A wrong entry password makes getEntry throw UnrecoverableEntryException, a
                    // GeneralSecurityException, which aborts the whole scan as
                    // ApplicationException.
                    KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(pass));
                    X509Certificate cert = (X509Certificate) key.getCertificate();


                    // Any status other than OK for the current moment, such as expired or not yet
                    // valid, skips the entry.
                    if (CertificateChecker.checkCertificate(cert, Calendar.getInstance(), null) 
                            == CertificateStatus.OK){

                        // only keys usable for digital signature or non-repudiation
                        if(cert.getKeyUsage() == null || cert.getKeyUsage()[0] || cert.getKeyUsage()[1])
                        {
                            // Key usage bits 0 and 1 are digitalSignature and nonRepudiation; a
                            // certificate with no key usage extension is kept, while one marked
                            // only for keyEncipherment (bit 2) is dropped.
                            res.add(key);
                        }
                    }
                }
            }

            return res;
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to load private key entries from keystore", ge);
        }
    }

    /**
     * Static so it can read any loaded store; private key entries in a mixed store are left out,
     * and a store with no trusted entries gives an empty list.
     */
    public static List getTrustedCertificates(KeyStore keyStore) {
        List res = new ArrayList();

        try {
            for (Enumeration enumeration = keyStore.aliases(); enumeration.hasMoreElements();) {
                String alias = (String) enumeration.nextElement();

                if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
                    // The cast assumes X.509 certificates; any other certificate type throws
                    // ClassCastException.
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                    res.add(cert);
                }
            }

            return res;
        } catch (GeneralSecurityException ge) {
            throw new ApplicationException("Failed to load certificates from keystore", ge);
        }
    }
}
