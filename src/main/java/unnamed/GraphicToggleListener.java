/*
 * Enables the graphic path field and browse button when the graphic-and-text radio button becomes
 * selected, and disables them when it is deselected, which also happens when another button in its
 * group is picked.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class GraphicToggleListener implements ItemListener {
    private SignatureAppearanceDialog dialog;

    GraphicToggleListener(SignatureAppearanceDialog appearanceDialog) {
        this.dialog = appearanceDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent evt) {
        // The controls are enabled only while graphic-and-text is the
        // selected mode.
        this.dialog.graphicPathField.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);

        this.dialog.chooseGraphicButton.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
    }
}
