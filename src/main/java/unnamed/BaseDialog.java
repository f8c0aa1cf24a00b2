/*
 * Base for dialogs that close on Escape. The root pane binds Escape to an EscapeKeyListener, which
 * hides and disposes the dialog and sets dismissed. Subclasses and their listeners set the same
 * flag, and callers read it through isDismissed once the dialog has closed.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class BaseDialog extends JDialog {

    protected boolean dismissed;

    public BaseDialog(Frame frame, boolean modal) {
        super(frame, true);
        dismissed = false;
    }

    public BaseDialog(Dialog dialog, boolean modal) {
        super(dialog, true);
        dismissed = false;
    }

    @Override
    protected JRootPane createRootPane() {
        // createRootPane runs inside the JDialog constructor, before dismissed is assigned here;
        // the listener only stores the reference, so that order is harmless.
        ActionListener closeActionListener = new EscapeKeyListener(this);
        JRootPane rootPane = new JRootPane();
        rootPane.registerKeyboardAction(closeActionListener,
                KeyStroke.getKeyStroke(
                        KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }

    public final boolean isDismissed() {
        return dismissed;
    }
}
