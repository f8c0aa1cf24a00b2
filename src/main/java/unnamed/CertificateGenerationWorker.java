package unnamed;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/***
 * Task for generating a self-signed certificate.
 */
public final class CertificateGenerationWorker extends SwingWorker {
    /** Host app.*/
    AppContext host;
    
    /** The certificate request from the dialog.*/
    private SigningParameters request;
    
    /***
     * Initializes the certificate generation worker.
     * @param host the reference on the app context.
     * @param request the certificate request.
     */
    public CertificateGenerationWorker(AppContext host, SigningParameters request) {
        this.host = host;
        this.request = request;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    protected final Object doInBackground() {
        return generateCertificate();
    }    
    
    /***
     * Generates a self-signed certificate.
     * @return the worker result or null.
     */
    private Void generateCertificate() {
        boolean registered = false;

        try {
            // Ensure the standard BouncyCastle provider is loaded
            registered = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) != null;
            
            if (!registered) {
                Security.addProvider(new BouncyCastleProvider());
            }

            
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(request.keySize);

            // Generate the pair with the generator
            KeyPair kp = kpg.generateKeyPair();
            
            X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
            
            // Prepare the attributes container
            Hashtable attributes = new Hashtable();
            Vector order = new Vector();
                      
            // The value fields map to DN attributes in exactly this order; the order vector keeps
            // that attribute order in the encoded name. Entries are added only when present.
            SubjectAttributes.putIfPresent(attributes, order, X509Principal.CN, request.commonName);
            SubjectAttributes.putIfPresent(attributes, order, X509Principal.OU, request.organizationalUnit);
            SubjectAttributes.putIfPresent(attributes, order, X509Principal.O, request.organization);
            SubjectAttributes.putIfPresent(attributes, order, X509Principal.L, request.locality);
            SubjectAttributes.putIfPresent(attributes, order, X509Principal.ST, request.state);
            SubjectAttributes.putIfPresent(attributes, order, X509Principal.C, request.country);
            SubjectAttributes.putIfPresent(attributes, order, X509Principal.EmailAddress, request.email);
            
            // The serial number is the current time in milliseconds, so two certificates made in
            // the same millisecond get the same serial.
            cg.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
            // Issuer and subject are the same name, which makes the certificate self-signed and
            // matches signing with its own private key.
            cg.setIssuerDN(new X509Principal(order, attributes));
            cg.setNotBefore(request.validFrom);
            cg.setNotAfter(request.validTo);
            cg.setSubjectDN(new X509Principal(order, attributes));
            cg.setPublicKey(kp.getPublic());
            cg.setSignatureAlgorithm("SHA512WithRSAEncryption");
            
            // Generate the self-signed certificate
            X509Certificate certificate = cg.generate(kp.getPrivate(), BouncyCastleProvider.PROVIDER_NAME);
            
            PrivateKey mainKey = kp.getPrivate();
            char[] password = request.keyStorePassword;
            Certificate certs[] = new Certificate[] { certificate };
                        
            // Store the key and certificate in a PKCS12 keystore
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading with a null stream creates an empty keystore, which is required before
            // entries can be set.
            store.load(null, null);
            
            // The alias is also a millisecond timestamp, read separately from the serial, so the
            // two values may differ.
            String alias = String.valueOf(System.currentTimeMillis());
            
            store.setKeyEntry(alias, mainKey, password, certs);
            
            // The same key store path is passed to loadKeyStore in done.
            try (FileOutputStream out = new FileOutputStream(request.keyStorePath)) {
                store.store(out, password);
            }
        } catch (Exception e) {
            // Checked failures are wrapped, so done() sees them as an ExecutionException from
            // get().
            throw new ApplicationException("Failed to generate certificate", e);
        } finally {
            if (!registered) {
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            }
        }
        
        return null;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    protected final void done() {
        try {
            get();
            
            // Adding the certificate
            host.loadKeyStore(request.keyStorePath, request.keyStorePassword);
        } catch (Exception ee) {
            // Invoke later to ensure that the GUI is in the "ready" state
            // before showing the window.
            SwingUtilities.invokeLater(new CertificateErrorNotifier(this, ee));
        }
    }
}
