package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Helpers for building ordered subject attribute tables.
 */
public final class SubjectAttributes {
	/**
	 * Puts the source value under the key and records the key's order, unless the value is blank.
	 */
	public static void putIfPresent(Hashtable values, Vector order, DERObjectIdentifier key,
		String source) {
		// Blank values are skipped entirely, so the order vector lists only keys that received a
		// value.
		if (UserKeyStoreInfo.isBlank(source) == false) {
    		values.put(key, source);
    		order.add(key);
    	}
	}
}
