package unnamed;

/**
 * Shows, over the sign dialog, why the chosen appearance cannot be used.
 */
final class PasswordPrompt implements Runnable {

    private AppearanceActions actions;

    private String message;

    PasswordPrompt(AppearanceActions actions, String message) {
        this.actions = actions;
        this.message = message;
    }

    /**
     * Builds and shows Swing components, so it is meant to run on the event thread.
     */
    public final void run() {
        // The sign dialog is the parent so the error shows over it.
        ErrorReportDialog dlg = new ErrorReportDialog(actions.controller.dialog,
                Messages.getString("digiSigner.dialog.error.title"), message, null);
        dlg.setVisible(true);
    }
}
