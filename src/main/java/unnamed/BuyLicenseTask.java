/*
 * Runnable that opens the license purchase page; the dialog argument goes unused.
 */
package unnamed;

final class BuyLicenseTask implements Runnable {

    BuyLicenseTask(LicenseDialog dialog) {}
    
    public final void run() {
        LinkOpener.openBuyLicensePage();
    }
    
}
