/*
 * Holds the product name constant; the class cannot be instantiated.
 */
package unnamed;

/**
 * Product build constants.
 */
public final class ApplicationInfo {

    public static final String PRODUCT_NAME = "SIGNER";

    private ApplicationInfo() {
    }
}
