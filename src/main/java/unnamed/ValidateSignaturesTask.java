package unnamed;

/**
 * Runs validateSignatures when it is executed; the controller queues it with invokeLater.
 */
final class ValidateSignaturesTask implements Runnable {
  private CertificateController owner;

  ValidateSignaturesTask(CertificateController owner) {
    this.owner = owner;
  }

  public final void run() {
    // Runs on whichever thread executes it; through invokeLater, the event thread.
    owner.validateSignatures();
  }
}
