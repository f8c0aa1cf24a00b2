package unnamed;

import java.util.Date;

/**
 * Plain holder for the values used to sign or create a certificate.
 */
public final class SigningParameters {
    public String name;
    public String contactInfo;
    public String location;
    public String reason;
    public String email;
    public String signerName;
    public String organization;
    public String country;
    public Date validFrom;
    public Date validTo;
    public char[] password2;
    public int version;
}
