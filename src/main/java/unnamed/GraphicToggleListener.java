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
        // 1 is ItemEvent.SELECTED, so the controls are enabled only while graphic-and-text is the
        // selected mode.
        this.dialog.graphicPathField.setEnabled(evt.getStateChange() == 1);

        this.dialog.chooseGraphicButton.setEnabled(evt.getStateChange() == 1);
    }
}
