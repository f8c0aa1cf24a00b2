package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LogoToggleListener implements ItemListener {
    private SignatureAppearanceDialog dialog;

    LogoToggleListener(SignatureAppearanceDialog appearanceDialog) {
        this.dialog = appearanceDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent evt) {
        // The path field and browse button are usable only while the logo
        // box is checked.
        this.dialog.logoPathField.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
        this.dialog.chooseLogoButton.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
    }
}
