package unnamed;

/**
 * Runs showCertificateList when it is executed; the controller queues it with invokeLater.
 */
final class ValidateTask2 implements Runnable {
  private CertificateController owner;

  ValidateTask2(CertificateController owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.showCertificateList();
  }
}
