/*
 * Builds a dialog that edits one signature appearance: a name, a rendering mode chosen by three
 * radio buttons with an optional graphic path, text checkboxes and an optional logo path.
 * loadAppearance copies an AppearanceOption into the controls, and buildAppearance reads them back
 * into a new AppearanceOption with the same id. Restore defaults, save and cancel are wired
 * through AppearanceActions, while the toggle and browse listeners reach the package-private path
 * fields and buttons directly to enable them or fill in a chosen file.
 */
package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public final class SignatureAppearanceDialog extends BaseDialog {
    private AppearanceActions actions;
    /**
     * -1 marks that no appearance has been loaded yet; the first loadAppearance call replaces it
     * with that option's id, and buildAppearance copies it into every option it creates.
     */
    private int appearanceId = -1;
    private JTextField nameField;
    private JRadioButton nameAndTextButton;
    private JRadioButton onlyTextButton;
    private JRadioButton graphicAndTextButton;
    /**
     * Package-private, together with chooseGraphicButton, so GraphicToggleListener and
     * GraphicBrowseListener can enable it or write the chosen path into it.
     */
    JTextField graphicPathField;
    JButton chooseGraphicButton;
    private JCheckBox nameCheckBox;
    private JCheckBox reasonCheckBox;
    private JCheckBox locationCheckBox;
    private JCheckBox dateCheckBox;
    private JCheckBox distinguishedNameCheckBox;
    private JCheckBox frameCheckBox;
    private JCheckBox labelsCheckBox;
    private JCheckBox logoCheckBox;
    /**
     * Package-private, like chooseLogoButton, for LogoToggleListener and LogoBrowseListener.
     */
    JTextField logoPathField;
    JButton chooseLogoButton;

    public SignatureAppearanceDialog(String title, Dialog dialog,
            AppearanceActions actions, AppearanceOption appearance) {
        super(dialog, true);
        this.actions = actions;

        this.setTitle(title);

        JPanel mainPanel = new JPanel();
        GridBagConstraints c;

        // BoxLayout vertical

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setAlignmentX(LEFT_ALIGNMENT);

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new GridBagLayout());
        namePanel.setAlignmentX(LEFT_ALIGNMENT);

        JLabel nameLabel = new JLabel(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "signatureAppearanceName.label"));

        this.nameField = new JTextField(35);

        // One constraints object is reused for a whole panel: addToGrid changes only position and
        // width, so anchor, weightx and insets carry over until reset. GridBagLayout keeps its own
        // copy for each component, so later changes don't affect components already added.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.0;
        // The label gets no extra width and a 5-pixel right gap; the name field after it takes
        // weightx 1 and no insets, so it absorbs the spare width.
        c.insets = new Insets(0, 0, 0, 5);
        addToGrid(namePanel, nameLabel, 0, 0, 1, c);
        c.weightx = 1.0;
        c.insets = new Insets(0, 0, 0, 0);

        addToGrid(namePanel, this.nameField, 1, 0, 1, c);

        namePanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 20));

        mainPanel.add(namePanel);

        JPanel appearancePanel = new JPanel();
        appearancePanel.setLayout(new BoxLayout(appearancePanel,
                BoxLayout.PAGE_AXIS));
        appearancePanel.setAlignmentX(LEFT_ALIGNMENT);

        // graphicPanel
        // -toShow: nameAndText / onlyText / graphicAndText
        // -[chooseGraphic(imagepath)]
        JPanel graphicPanel = new GraphicPanel(this);

        graphicPanel.setLayout(new GridBagLayout());
        graphicPanel.setAlignmentX(LEFT_ALIGNMENT);

        JLabel toShowLabel = new JLabel(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "toShow.label"));

        // The ButtonGroup keeps at most one rendering mode selected; selecting one deselects the
        // others, which fires their item listeners.
        ButtonGroup buttonGroup = new ButtonGroup();
        this.nameAndTextButton = new JRadioButton(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "nameAndText.label"));
        buttonGroup.add(this.nameAndTextButton);
        this.onlyTextButton = new JRadioButton(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "onlyText.label"));
        buttonGroup.add(this.onlyTextButton);
        this.graphicAndTextButton = new JRadioButton(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "graphicAndText.label"));
        buttonGroup.add(this.graphicAndTextButton);
        // Only the graphic-and-text button gets a listener, since its selection state alone
        // decides whether the graphic path controls are usable.
        this.graphicAndTextButton.addItemListener(new GraphicToggleListener(
                this));
        this.graphicPathField = new JTextField(20);
        this.chooseGraphicButton = new JButton(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "chooseGraphic.button"));
        this.chooseGraphicButton
                .addActionListener(new GraphicBrowseListener(this));

        // Grid: the label sits at column 0 row 0 and the three modes stack in column 1 on rows 0
        // to 2; insets of 3 below and 5 right carry to every component until changed.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.0;
        c.insets = new Insets(0, 0, 3, 5);
        addToGrid(graphicPanel, toShowLabel, 0, 0, 1, c);
        c.weightx = 1.0;

        addToGrid(graphicPanel, this.nameAndTextButton, 1, 0, 1, c);

        c.weightx = 1.0;

        addToGrid(graphicPanel, this.onlyTextButton, 1, 1, 1, c);

        c.weightx = 1.0;

        // The third mode's radio button, path field and browse button share a nested grid so they
        // sit side by side in a single cell of the outer grid.
        JPanel tmpPanel = new JPanel(new GridBagLayout());

        addToGrid(tmpPanel, this.graphicAndTextButton, 0, 0, 1, c);

        addToGrid(tmpPanel, this.graphicPathField, 1, 0, 1, c);

        addToGrid(tmpPanel, this.chooseGraphicButton, 2, 0, 1, c);

        // The nested row itself is placed with no right inset, while its own components were added
        // with the 5-pixel right gap.
        c.insets = new Insets(0, 0, 3, 0);

        addToGrid(graphicPanel, tmpPanel, 1, 2, 1, c);

        Border padBorder = BorderFactory.createEmptyBorder(5, 10, 10, 0);
        Border titledBorder = BorderFactory
                .createTitledBorder(BorderFactory
                        .createEtchedBorder(EtchedBorder.LOWERED), Messages
                        .getString("digiSigner.dialog.signatureAppearance."
                                + "configureAppearance.label"));
        // Borders nest from the outside in: 15 pixels of empty space on top, left and right, then
        // the etched titled frame, then 5 top, 10 left and 10 bottom of padding inside the frame.
        graphicPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(15, 15, 0, 15), BorderFactory
                .createCompoundBorder(titledBorder, padBorder)));

        appearancePanel.add(graphicPanel);

        JPanel textPanel = new TextPanel(this);

        textPanel.setLayout(new GridBagLayout());
        textPanel.setAlignmentX(LEFT_ALIGNMENT);

        JLabel textToShowLabel = new JLabel(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "toShow.label"));

        this.nameCheckBox = new JCheckBox(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "name.label"));
        this.reasonCheckBox = new JCheckBox(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "reason.label"));
        this.locationCheckBox = new JCheckBox(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "location.label"));
        this.dateCheckBox = new JCheckBox(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "date.label"));
        this.distinguishedNameCheckBox = new JCheckBox(Messages.getString(
                "digiSigner.dialog.signatureAppearance."
                        + "distinguishedName.label"));
        this.frameCheckBox = new JCheckBox(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "frame.label"));

        this.labelsCheckBox = new JCheckBox(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "labels.label"));

        this.logoCheckBox = new JCheckBox(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "logo.label"));

        this.logoCheckBox.addItemListener(new LogoToggleListener(this));

        this.logoPathField = new JTextField(20);

        this.chooseLogoButton = new JButton(Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "chooseLogo.button"));

        this.chooseLogoButton.addActionListener(new LogoBrowseListener(this));

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.0;
        c.insets = new Insets(0, 0, 3, 5);
        // Text grid: the label at column 0; name, reason and location on row 0 in columns 1 to 3;
        // distinguished name and date on row 1; labels and frame on row 2.
        addToGrid(textPanel, textToShowLabel, 0, 0, 1, c);

        c.weightx = 1.0;

        addToGrid(textPanel, this.nameCheckBox, 1, 0, 1, c);

        addToGrid(textPanel, this.reasonCheckBox, 2, 0, 1, c);

        addToGrid(textPanel, this.locationCheckBox, 3, 0, 1, c);

        c.weightx = 1.0;

        addToGrid(textPanel, this.distinguishedNameCheckBox, 1, 1, 1, c);

        addToGrid(textPanel, this.dateCheckBox, 2, 1, 1, c);

        c.weightx = 1.0;

        addToGrid(textPanel, this.labelsCheckBox, 1, 2, 1, c);

        addToGrid(textPanel, this.frameCheckBox, 2, 2, 1, c);

        c.weightx = 1.0;

        tmpPanel = new JPanel(new GridBagLayout());

        addToGrid(tmpPanel, this.logoCheckBox, 0, 0, 1, c);

        addToGrid(tmpPanel, this.logoPathField, 1, 0, 1, c);

        addToGrid(tmpPanel, this.chooseLogoButton, 2, 0, 1, c);

        c.insets = new Insets(0, 0, 3, 0);

        // The logo row starts at column 1 on row 3 and spans three columns, matching the width of
        // the first checkbox row.
        addToGrid(textPanel, tmpPanel, 1, 3, 3, c);

        padBorder = BorderFactory.createEmptyBorder(5, 10, 10, 0);
        titledBorder = BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(EtchedBorder.LOWERED), Messages
                .getString("digiSigner.dialog.signatureAppearance."
                        + "configureText.label"));
        textPanel.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory.createEmptyBorder(15, 15,
                        0, 15), BorderFactory.createCompoundBorder(titledBorder,
                        padBorder)));

        appearancePanel.add(textPanel);

        // Vertical glue takes any spare height, since GraphicPanel and TextPanel cap their own
        // maximum height at their preferred height.
        appearancePanel.add(Box.createVerticalGlue());

        mainPanel.add(appearancePanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.setAlignmentX(LEFT_ALIGNMENT);

        JButton restoreDefaultsButton = new JButton(Messages
                .getString("digiSigner.button.restoreDefaults.label"));
        // Button behavior lives in AppearanceActions; this dialog only creates the buttons and
        // hands them over.
        this.actions.bindRestoreDefaults(restoreDefaultsButton);
        String saveString = Messages
                .getString("digiSigner.dialog.signatureAppearance.button.save."
                        + "label");

        JButton saveButton = new JButton(saveString);
        this.actions.bindSave(saveButton);

        String cancelString = Messages
                .getString("digiSigner.button.cancel.label");
        JButton cancelButton = new JButton(cancelString);

        this.actions.bindCancel(cancelButton);

        buttonPanel.add(restoreDefaultsButton);
        // Horizontal glue pushes save and cancel to the right edge, leaving restore defaults on
        // the left, with a 5-pixel gap between save and cancel.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(saveButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        mainPanel.add(buttonPanel);

        // Loading happens after the toggle listeners are attached, so selecting the graphic mode
        // or the logo box fires them and enables the matching path controls.
        this.loadAppearance(appearance);

        this.setContentPane(mainPanel);

        this.setResizable(false);

        this.pack();

        this.setLocationRelativeTo(dialog);
    }

    public final AppearanceOption buildAppearance() {
        // Returns a new option rather than changing the loaded one, carrying the id captured when
        // the dialog first loaded an appearance.
        AppearanceOption appearance = new AppearanceOption(this.appearanceId);

        appearance.setName(trimOrNull(this.nameField.getText()));
        SignatureRenderingModeEnum renderingMode = null;
        // If no mode button is selected, renderingMode is left as the AppearanceOption(int)
        // constructor set it.
        if (this.nameAndTextButton.isSelected()) {
            renderingMode = SignatureRenderingModeEnum.NAME_AND_TEXT;
            appearance.renderingMode = renderingMode;
        } else if (this.onlyTextButton.isSelected()) {
            renderingMode = SignatureRenderingModeEnum.ONLY_TEXT;
            appearance.renderingMode = renderingMode;
        } else if (this.graphicAndTextButton.isSelected()) {
            renderingMode = SignatureRenderingModeEnum.GRAPHIC_AND_TEXT;
            appearance.renderingMode = renderingMode;
        }
        // The graphic and logo paths are read even while their fields are disabled, so a stored
        // path is kept after switching the mode or clearing the logo box.
        appearance.graphicPath = trimOrNull(this.graphicPathField.getText());
        appearance.includeName = this.nameCheckBox.isSelected();

        appearance.includeReason = this.reasonCheckBox.isSelected();

        appearance.includeLocation = this.locationCheckBox.isSelected();

        appearance.includeDate = this.dateCheckBox.isSelected();
        appearance.includeDistinguishedName = this.distinguishedNameCheckBox
                .isSelected();
        appearance.includeLabels = this.labelsCheckBox.isSelected();
        appearance.includeFrame = this.frameCheckBox.isSelected();
        appearance.includeLogo = this.logoCheckBox.isSelected();
        appearance.logoPath = trimOrNull(this.logoPathField.getText());
        return appearance;
    }

    public final void loadAppearance(AppearanceOption appearance) {
        // Only the first call sets the id and name; later calls keep both and replace just the
        // mode, paths and checkboxes.
        if (this.appearanceId == -1) {
            this.appearanceId = appearance.getId();
            this.nameField.setText(appearance.getName());
        }

        // renderingMode must be non-null, since a switch on a null enum throws
        // NullPointerException; the default case leaves every mode button as it was.
        switch (appearance.renderingMode) {
        case NAME_AND_TEXT:
            this.nameAndTextButton.setSelected(true);
            break;
        case ONLY_TEXT:
            this.onlyTextButton.setSelected(true);
            break;
        case GRAPHIC_AND_TEXT:
            this.graphicAndTextButton.setSelected(true);
            break;
        default:
            break;
        }
        this.graphicPathField.setText(appearance.graphicPath);
        // Selecting the graphic button above fires GraphicToggleListener, which enables these
        // controls, but no event fires when that button was never selected, so they are disabled
        // here explicitly. Example: a fresh dialog loading ONLY_TEXT gets no deselect event for
        // the graphic button.
        if (appearance.renderingMode != SignatureRenderingModeEnum.GRAPHIC_AND_TEXT) {
            this.graphicPathField.setEnabled(false);
            this.chooseGraphicButton.setEnabled(false);
        }

        this.nameCheckBox.setSelected(appearance.includeName);

        this.reasonCheckBox.setSelected(appearance.includeReason);

        this.locationCheckBox.setSelected(appearance.includeLocation);
        this.dateCheckBox.setSelected(appearance.includeDate);
        this.distinguishedNameCheckBox.setSelected(appearance
                .includeDistinguishedName);
        this.labelsCheckBox.setSelected(appearance.includeLabels);
        this.frameCheckBox.setSelected(appearance.includeFrame);
        this.logoCheckBox.setSelected(appearance.includeLogo);
        this.logoPathField.setText(appearance.logoPath);
        // The logo box works the same way: setSelected(false) on a box that is already clear fires
        // no event, so the logo controls are disabled here directly.
        if (!this.logoCheckBox.isSelected()) {
            this.logoPathField.setEnabled(false);
            this.chooseLogoButton.setEnabled(false);
        }
    }

    /**
     * Width is in grid cells, e.g. 3 for the logo row; the component is added with whatever
     * anchor, weightx and insets the caller last set on c.
     */
    private static void addToGrid(JPanel panel, Component component, int x,
            int y, int width, GridBagConstraints c) {
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        panel.add(component, c);
    }

    /**
     * Null stays null and other text loses leading and trailing whitespace, e.g. "  logo.png "
     * becomes "logo.png"; whitespace-only input becomes an empty string, not null.
     */
    private static String trimOrNull(String s) {
        String trimmed = null;
        if (s != null) {
            trimmed = s.trim();
        }
        return trimmed;
    }
}
