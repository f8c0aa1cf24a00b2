/*
 * Drives the sign dialog's appearance buttons through Swing and checks the combo box, the selected
 * appearance and AppearanceRegistry after each step. Helpers search the component tree by type and
 * button text, poll the open windows for a newly shown dialog, and run clicks on the event
 * dispatch thread while the test thread waits. Buttons that open a modal dialog are clicked with
 * invokeLater so the test thread stays free to find that dialog. The product mode property is set
 * to PRO for the test and cleared in a finally block.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.core.service.SignatureRenderingModeEnum;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The appearance buttons of the sign dialog, driven as a user would (needs a display).
 */
class AppearanceDialogTest {

    /**
     * Depth-first search: each child is tested before its own children, so the first match in
     * component order wins, and null text matches any instance of the type. When text is given,
     * the candidate is cast to AbstractButton, so a text search only makes sense for button types.
     * Gives null when nothing matches.
     */
    static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null
                    || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits for a shown window holding the given kind of component. */
    static JDialog await(Class<?> type) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 seconds, before failing. A window matches when it
        // is itself of the type or is a JDialog holding one; either way it is cast to JDialog.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (type.isInstance(w)
                        || w instanceof JDialog && find((Container) w, type, null) != null)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks a button of the sign dialog and gives the appearance dialog it opens. */
    static SignatureAppearanceDialog open(AbstractButton button) throws Exception {
        // invokeLater rather than invokeAndWait: doClick opens a modal dialog, so a waiting call
        // would not return until that dialog closed and the test could never reach it.
        SwingUtilities.invokeLater(button::doClick);
        return (SignatureAppearanceDialog) await(SignatureAppearanceDialog.class);
    }

    /** Sets the name (unless null) and only-text mode, then clicks the button of that label. */
    static void click(JDialog d, String name, String buttonKey) throws Exception {
        // With a null name only the button is clicked, for buttons that leave the dialog open.
        SwingUtilities.invokeAndWait(() -> {
            if (name != null) {
                find(d, JTextField.class, null).setText(name);
                find(d, JRadioButton.class, Messages.getString(
                        "digiSigner.dialog.signatureAppearance.onlyText.label")).doClick();
            }
            find(d, AbstractButton.class, Messages.getString(buttonKey)).doClick();
        });
        // A name means the click is expected to close the dialog (save or cancel), so wait until
        // it is hidden. With a null name there is no wait.
        while (d.isShowing() && name != null) {
            Thread.sleep(20);
        }
        // An empty task on the event thread returns only after the events queued before it have
        // run, so the sign dialog's updates are done before the asserts.
        SwingUtilities.invokeAndWait(() -> { });
    }

    static final String SAVE = "digiSigner.dialog.signatureAppearance.button.save.label";

    @Test
    void addEditDeleteAppearance() throws Exception {
        System.setProperty("com.digisigner.gui.productMode", "PRO");
        try {
            SignPdfController controller = new SignPdfController(null,
                    new Rectangle2D.Float(10, 10, 100, 50), 0);
            SignPdfDialog[] holder = new SignPdfDialog[1];
            // The dialog is built on the event thread; the one-slot array carries it out of the
            // lambda.
            SwingUtilities.invokeAndWait(() -> holder[0] = new SignPdfDialog(null, controller,
                    new ArrayList(), new SignatureOptions()));
            SignPdfDialog dialog = holder[0];
            JComboBox combo = find(dialog, JComboBox.class, null);
            // The dialog starts on the default appearance, id 0, which can be neither edited nor
            // deleted.
            assertEquals(0, dialog.getSelectedAppearance().getId());
            assertFalse(dialog.editButton.isEnabled() || dialog.deleteButton.isEnabled());
            int count = combo.getItemCount();
            // The add button is taken as the first component of the panel holding the edit button,
            // so this relies on that layout order.
            AbstractButton add = (AbstractButton) dialog.editButton.getParent().getComponent(0);

            // Saving a new appearance adds one combo item, selects it, gives it a positive id and
            // stores it in the registry under that id.
            click(open(add), "Mine", SAVE);
            AppearanceOption mine = dialog.getSelectedAppearance();
            assertEquals(count + 1, combo.getItemCount());
            assertEquals("Mine", mine.getName());
            assertEquals(SignatureRenderingModeEnum.ONLY_TEXT, mine.renderingMode);
            assertTrue(mine.getId() > 0 && dialog.editButton.isEnabled());
            assertEquals("Mine", AppearanceRegistry.getInstance().getAppearance(mine.getId())
                    .getName());

            // Cancel leaves it, save replaces it in place.
            click(open(dialog.editButton), "Other", "digiSigner.button.cancel.label");
            assertEquals("Mine", dialog.getSelectedAppearance().getName());
            click(open(dialog.editButton), "Renamed", SAVE);
            assertEquals(count + 1, combo.getItemCount());
            // Same item count and same id: the edited appearance replaced the old one rather than
            // being added.
            assertEquals(mine.getId(), dialog.getSelectedAppearance().getId());
            assertEquals("Renamed", dialog.getSelectedAppearance().getName());

            // Restore defaults brings back the default rendering mode but keeps the name.
            SignatureAppearanceDialog d = open(dialog.editButton);
            // A null name keeps the dialog open after restore defaults, so buildAppearance can
            // read the form's current values without saving them.
            click(d, null, "digiSigner.button.restoreDefaults.label");
            AppearanceOption restored = d.buildAppearance();
            assertEquals("Renamed", restored.getName());
            assertEquals(SignatureRenderingModeEnum.NAME_AND_TEXT, restored.renderingMode);
            // Cancel throws the restored values away; with a null name click does not wait for the
            // dialog to close.
            click(d, null, "digiSigner.button.cancel.label");

            // Delete asks for confirmation in a modal JOptionPane, so it is clicked with
            // invokeLater and the dialog holding the option pane is awaited.
            SwingUtilities.invokeLater(dialog.deleteButton::doClick);
            JDialog confirm = await(JOptionPane.class);
            // Setting the option pane's value closes the dialog JOptionPane built around it, as
            // pressing Yes would.
            SwingUtilities.invokeAndWait(() -> find(confirm, JOptionPane.class, null)
                    .setValue(JOptionPane.YES_OPTION));
            while (confirm.isShowing()) {
                Thread.sleep(20);
            }
            SwingUtilities.invokeAndWait(() -> { });
            // After the delete the item count is back to its start, the selection falls back to id
            // 0 and the registry no longer knows the id.
            assertEquals(count, combo.getItemCount());
            assertEquals(0, dialog.getSelectedAppearance().getId());
            assertNull(AppearanceRegistry.getInstance().getAppearance(mine.getId()));
            SwingUtilities.invokeAndWait(dialog::dispose);
        } finally {
            System.clearProperty("com.digisigner.gui.productMode");
        }
    }
}
