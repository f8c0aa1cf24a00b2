/*
 * Mutable holder of public fields gathered for a signing run: subject name parts, key store path,
 * password and type, validity dates, key size, provider, private key and chain. It also holds
 * where and how the signature field appears. Nothing here is checked or defaulted.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.awt.geom.Rectangle2D;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Date;

public final class SigningParameters {
    public String commonName;
    public String organization;
    public String email;
    public String organizationalUnit;
    public String locality;
    public String state;
    public String country;
    public String keyStorePath;
    public Date validFrom;
    public Date validTo;
    public char[] keyStorePassword;
    public int keySize;

    public Provider provider;

    public PrivateKey privateKey;

    public Certificate[] certificateChain;

    public KeyStoreTypeEnum keyStoreType;

    public String fieldName;

    public Rectangle2D.Float signatureRect; 
    
    public int pageIndex;

    public SigningOptions options;

    public FieldDisplayMode appearanceMode;

    public SignatureAppearanceBase appearance;

    public boolean showWatermark;
    
    public boolean showDate;
}
