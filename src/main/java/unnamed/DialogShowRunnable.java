/*
 * Shows the progress dialog on the Swing event thread once its delay has passed.
 */
package unnamed;

final class DialogShowRunnable implements Runnable {
    private DialogShowTask task;
    
    DialogShowRunnable(DialogShowTask task) {
        this.task = task;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // The worker may have finished before this runs.
        if (!task.dialog.finished) {
            task.dialog.setVisible(true);
        }
    }
}
