/*
 * One listener serves six buttons: each set or bind method records its button and registers this
 * object, and actionPerformed picks the branch by comparing the event source with the recorded
 * buttons by identity. Add and edit open a modal appearance dialog and keep it in
 * appearanceDialog, which the restore-defaults, save and cancel branches then act on. Save writes
 * the built appearance to the registry and to the sign dialog's list before closing. Any exception
 * from a branch is reported through ErrorReporter with its message.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Handles the appearance buttons of the sign dialog (add, edit, delete) and those of the
 * appearance dialog they open (restore defaults, save, cancel).
 */
public final class AppearanceActions implements ActionListener {
    SignPdfController controller;
    /**
     * The dialog opened last by add or edit; it stays null until then, so the restore, save and
     * cancel branches need one to have been opened.
     */
    private SignatureAppearanceDialog appearanceDialog;
    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;
    private JButton restoreDefaultsButton;
    private JButton saveButton;
    private JButton cancelButton;

    public AppearanceActions(SignPdfController controller) {
        this.controller = controller;
    }

    public final void setAddButton(JButton b) {
        addButton = b;
        b.addActionListener(this);
    }

    public final void setEditButton(JButton b) {
        editButton = b;
        b.addActionListener(this);
    }

    public final void setDeleteButton(JButton b) {
        deleteButton = b;
        b.addActionListener(this);
    }

    public final void bindRestoreDefaults(JButton b) {
        restoreDefaultsButton = b;
        b.addActionListener(this);
    }

    public final void bindSave(JButton b) {
        saveButton = b;
        b.addActionListener(this);
    }

    public final void bindCancel(JButton b) {
        cancelButton = b;
        b.addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Read on each event, so the branches act on the sign dialog the controller holds at that
        // moment.
        SignPdfDialog dialog = controller.dialog;
        try {
            if (source == addButton) {
                AppearanceOption appearance = AppearanceRegistry.getInstance().createNewAppearance();
                showAppearanceDialog("digiSigner.dialog.signPdf.common.appearance.button.add.toolTip",
                        appearance);
            } else if (source == editButton) {
                showAppearanceDialog("digiSigner.dialog.signPdf.common.appearance.button.edit.toolTip",
                        dialog.getSelectedAppearance());
            } else if (source == deleteButton) {
                AppearanceOption appearance = dialog.getSelectedAppearance();
                String title = Messages.getString(
                        "digiSigner.dialog.signPdf.common.appearance.button.delete.toolTip");
                String message = Messages.format(
                        "digiSigner.dialog.signPdf.common.appearance.delete.confirmation.msg",
                        appearance.getName());
                // Removal happens only on Yes; No or closing the confirmation leaves the registry
                // and the list unchanged.
                int r = JOptionPane.showConfirmDialog(dialog, message, title,
                        JOptionPane.YES_NO_OPTION);
                if (r == JOptionPane.YES_OPTION) {
                    // The registry and the sign dialog's list are both updated, so the shown list
                    // matches what is stored.
                    AppearanceRegistry.getInstance().removeAppearance(appearance);
                    dialog.removeAppearance(appearance);
                }
            } else if (source == restoreDefaultsButton) {
                // Replaces the dialog's fields with those of a fresh AppearanceOption with id 0;
                // nothing is stored until the save button.
                appearanceDialog.loadAppearance(new AppearanceOption());
            } else if (source == saveButton) {
                AppearanceOption appearance = appearanceDialog.buildAppearance();
                AppearanceRegistry.getInstance().addAppearance(appearance);
                dialog.addOrReplaceAppearance(appearance);
                // Hiding and then disposing ends the modal showAppearanceDialog call and frees the
                // window.
                appearanceDialog.setVisible(false);
                appearanceDialog.dispose();
            } else if (source == cancelButton) {
                appearanceDialog.setVisible(false);
                appearanceDialog.dispose();
            }
        } catch (Exception e) {
            ErrorReporter.reportWithOption(e, dialog, true,
                    "digiSigner.dialog.error.exception.msg", new String[]{e.getMessage()});
        }
    }

    /**
     * The dialog is modal: this returns once it is closed.
     */
    private void showAppearanceDialog(String titleKey, AppearanceOption appearance) {
        appearanceDialog = new SignatureAppearanceDialog(Messages.getString(titleKey),
                controller.dialog, this, appearance);
        appearanceDialog.setVisible(true);
    }
}
