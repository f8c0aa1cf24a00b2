/*
 * Checks a licensee email against a license key. The key must be four dash-separated groups of
 * four hex digits. It is stripped of dashes, parsed into eight bytes and decrypted as one XTEA
 * block with the field key. The first six plaintext bytes become a ValidationResult. The key is
 * VALID only when the email hash and product version match and the key's day count is at least the
 * caller's.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class LicenseKeyValidator {

    private static final Pattern emailPattern = Pattern.compile("^[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,4}$");
    
    /**
     * Checked after uppercasing, so lower-case input such as "0a1b-2c3d-4e5f-6071" passes.
     */
    private static final Pattern keyPattern = Pattern.compile("^[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}$");
    
    // 16-byte XTEA key (placeholder value)
    private byte[] xteaKey = new byte[] {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    
    public final LicenseStatus validateKey(String email, String key, int productVersionFromApplication, int validDaysFromEvaluationClock) {
        // Normalised before hashing, so case and surrounding spaces don't change the email hash; a
        // null email or key throws here.
        email = email.trim().toLowerCase();
        key = key.trim().toUpperCase();
        
        // check key syntax
        Matcher m = keyPattern.matcher(key);
        if (!m.matches()) {
            return LicenseStatus.INVALID;
        }

        StringBuffer keyBuffer = new StringBuffer(key);
        // Each deletion shifts later characters left: dashes at 4, 9 and 14 are removed as indexes
        // 4, 8 and 12, leaving 16 hex digits.
        keyBuffer.deleteCharAt(4);
        keyBuffer.deleteCharAt(8);
        keyBuffer.deleteCharAt(12);

        // convert the key into a byte array
        final int KEYBUF_LEN = 8;
        byte[] keybuffer = new byte[KEYBUF_LEN];
        for (int i = 0; i < keybuffer.length; i++) {
            String s = keyBuffer.substring(2*i, 2*(i+1));
            // Two hex digits per byte; values above 7F wrap into a negative byte, e.g. "FF" gives
            // 255 and stores -1.
            keybuffer[i] = (byte)Integer.parseInt(s, 16);
        }

        // decrypt the key with the XTEA algorithm
        final int DECRYPTED_BUFLEN = 8;
        byte[] decrypted = new byte[DECRYPTED_BUFLEN];
        XTEAEngine engine = new XTEAEngine();
        // false selects decryption; XTEA's 8-byte block matches both buffers.
        engine.init(false, new KeyParameter(xteaKey));
        engine.processBlock(keybuffer, 0, decrypted, 0);
        ValidationResult info = getValidationInformation(decrypted);
        
        // check the atoms
        int emailHash = computeHash(email);
        if (emailHash != info.emailHash) {
            return LicenseStatus.INVALID;
        }

        if (productVersionFromApplication != info.productVersion) {
            return LicenseStatus.INVALID;
        }
        
        // Equal day counts pass; only a caller value above the key's count is rejected.
        if (validDaysFromEvaluationClock > info.validDays) {
            return LicenseStatus.INVALID;
        }
        
        // everything checks out OK!
        return LicenseStatus.VALID;
    }
    
    private static ValidationResult getValidationInformation(final byte[] buf) {
        ValidationResult info = new ValidationResult();
        // Big-endian, with each byte masked to 0..255 to avoid sign extension; the shifted parts
        // don't overlap, so + acts as OR, e.g. 80 00 00 01 gives 0x80000001, a negative int.
        info.emailHash = ((buf[0] & 0xff) << 24)
                       + ((buf[1] & 0xff) << 16)
                       + ((buf[2] & 0xff) << 8)
                       + ((buf[3] & 0xff));
        // Bytes 4 and 5 are read unsigned, so both values range 0 to 255.
        info.productVersion = buf[4] & 0xff;
        info.validDays = buf[5] & 0xff;
        // remaining information is currently unused
        return info;
    }
    
    private static int computeHash(final String s) {
        int h = 0;
        char val[] = s.toCharArray();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            // Same recurrence as String.hashCode, with int overflow wrapping; for "ab" it gives
            // 97*31+98 = 3105.
            h = 31 * h + val[i];
        }
        return h;
    }
    
}
