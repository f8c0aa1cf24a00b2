/*
 * Borderless progress dialog with an indeterminate bar for a running SwingWorker. start runs the
 * worker and schedules a DialogShowTask for 500 ms later, so tasks that end sooner never show the
 * dialog. When the worker's state property turns DONE, propertyChange sets finished, cancels the
 * timer and disposes the dialog. DialogShowRunnable checks finished, so a show request still
 * queued at that point does nothing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/***
 * Dialog for big tasks, showing running progress.
 */
public final class TaskProgressDialog extends JDialog implements PropertyChangeListener {
    private SwingWorker task;
    private Timer timer;
    
    /**
     * Written in propertyChange and read by DialogShowRunnable, both on the event thread.
     */
    boolean finished = false;
    
    /***
     * Initializes dialog for the specified task.
     * @param owner the owner of the dialog.
     * @param task the task to display the progress for.
     */
    public TaskProgressDialog(Window owner, SwingWorker task) {
        super(owner);
        this.task = task;
        this.timer = new Timer();
     
        // Registered before start runs the worker, so the change to DONE cannot be missed.
        task.addPropertyChangeListener(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        JLabel message = new JLabel(Messages.getString("digiSigner.dialog.taskExecution.pleaseWait.msg"));
        message.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        
        panel.add(message, BorderLayout.NORTH);
        panel.add(progress, BorderLayout.CENTER);
        
        panel.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));
        
        setContentPane(panel);

        setUndecorated(true);
        pack();
        
        setLocationRelativeTo(owner);
    }
    
    /***
     * Starts the task.
     */
    public final void start() {
        task.execute();
        // For example, a task lasting 300 ms ends before this fires and no dialog appears.
        timer.schedule(new DialogShowTask(this), 500);
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if ("state".equals(evt.getPropertyName()) && SwingWorker.StateValue.DONE == evt.getNewValue()) {
            finished = true;
            // Cancelling stops a show task that has not fired yet.
            timer.cancel();
            setVisible(false);
            dispose();
        }
    }
}
