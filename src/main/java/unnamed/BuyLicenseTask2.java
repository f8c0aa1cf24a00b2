package unnamed;

final class BuyLicenseTask2 implements Runnable {

    BuyLicenseTask2(LicenseDialog dialog) {}
    
    public final void run() {
        LinkOpener.openBuyLicensePage();
    }
    
}
