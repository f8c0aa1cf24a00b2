package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.awt.geom.Rectangle2D;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

public final class SigningParameters2 {

    public Provider provider;

    public PrivateKey privateKey;

    public Certificate[] certificateChain;

    public KeyStoreTypeEnum keyStoreType;

    public String alias;

    public Rectangle2D.Float signatureRect; 
    
    public int pageIndex;

    public SigningOptions options;

    public FieldDisplayMode appearanceMode;

    public SignatureAppearanceBase timestampSettings;

    public boolean showWatermark;
    
    public boolean showDate;
}
