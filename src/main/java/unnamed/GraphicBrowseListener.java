/*
 * Lets the user pick a JPEG, GIF or PNG file for the signature graphic and writes its absolute
 * path into the dialog's graphic path field. The chooser opens in the settings' default image
 * directory, and an accepted file's folder becomes the new default, so the next browse starts
 * there.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import org.icepdf.ri.common.FileExtensionUtils;

final class GraphicBrowseListener implements ActionListener {
    private SignatureAppearanceDialog dialog;

    GraphicBrowseListener(SignatureAppearanceDialog appearanceDialog) {
        this.dialog = appearanceDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        File selectedFile = null;

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        String desc = Messages
                .getString("digiSigner.dialog."
                        + "chooseImageFile.imageFilesDescription.msg");
        // The filter only adds a choice to the chooser; the extension check below still rejects
        // files picked under another filter.
        fileChooser.addChoosableFileFilter(new ExtensionFileFilter(desc,
                new String[] { "jpeg", "jpg", "gif", "png" }));

        ApplicationSettings settings = ApplicationSettings.getInstance();
        File imagesDirectory = settings.getDefaultImageDir();

        fileChooser.setCurrentDirectory(imagesDirectory);
        fileChooser.setDialogTitle(Messages
                .getString("digiSigner.dialog.chooseImageFile" + ".title"));

        int result = fileChooser.showOpenDialog(this.dialog);
        // Cancel or an error leaves the field unchanged.
        if (result == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            // getExtension gives the extension in lower case, so "PNG" is accepted too; any other
            // file is rejected with an error message and the field is not changed.
            String ext = FileExtensionUtils.getExtension(selectedFile);
            if ((ext != null)
                    && ((ext.equals("jpeg")) || (ext.equals("jpg"))
                            || (ext.equals("gif")) || (ext.equals("png")))) {
                // Only an accepted file updates the remembered directory, so a rejected pick
                // leaves it as it was.
                settings.setDefaultImageDir(selectedFile.getParentFile());
            } else {
                // The rejected file's path is passed as the argument of the error message.
                Messages.showMessage(this.dialog, "digiSigner.dialog.error"
                        + ".title", "digiSigner.dialog.chooseImageFile."
                        + "openError.msg", selectedFile.getPath());
                selectedFile = null;
            }
        }
        // Reached with a non-null file only when the extension check passed.
        if (selectedFile == null) {
            fileChooser.setVisible(false);
        } else {
            this.dialog.graphicPathField.setText(selectedFile
                    .getAbsolutePath());
        }
    }
}
