/*
 * Builds a modal dialog that shows one certificate's subject, issuer, validity period, key usages
 * and serial number, each in its own titled section stacked vertically, with a button row below.
 * One constructor takes bare certificate data; the other also takes a controller and a
 * verification result, registers the dialog with the controller and adds a trust button that it
 * hands to the controller. Each section is a GridBagLayout panel filled row by row through shared
 * helpers that advance a row index and reuse one constraints object.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.text.DateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class CertificateDialog extends BaseDialog {

    /**
     * Formats the notBefore and notAfter dates in the default locale's date and time style.
     */
    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
    private CertificateController controller;
    private SignatureVerification verification;

    /**
     * Creates a new modal certificate dialog but does not show it.
     *
     * @param parentFrame application parent frame to use in positioning the
     * dialog.
     * @param certificate certificate data to display.
     */
    public CertificateDialog(Frame parentFrame, CertificateInfo certificate) {
        // call super and set modal to true, so that GUI will wait until action completes
        //  on dialog before processing other events on parent application;
        super(parentFrame, true);

        // This path leaves controller null, so no trust button is built.
        buildDialog(parentFrame, certificate);
    }

    /**
     * Builds a new certificate dialog.
     *
     * @param parent parent frame.
     * @param controller certificate controller.
     * @param verification certificate verification object to display.
     */
    public CertificateDialog(Frame parent,
            CertificateController controller, SignatureVerification verification) {

        // call super and set modal to true, so that GUI will wait until action completes
        //  on dialog before processing other events on parent application;
        super(parent, true);
        // Both fields must be set before buildDialog runs, because it decides from controller
        // whether to add the trust button.
        this.controller = controller;
        this.verification = verification;
        // The controller learns of this dialog before the trust button exists; buildDialog later
        // passes that button in through setTrustButton.
        controller.setCertDialog(this);
        buildDialog(parent, verification.certificateData);
    }

    /**
     * Stays null when the dialog was built from certificate data alone.
     */
    public SignatureVerification getVerification() {
        return verification;
    }

    /**
     * Sections are added top to bottom in display order. pack runs after the content pane is set,
     * so the fixed-size dialog fits every row, and centering on the parent comes last so it uses
     * the packed size.
     */
    private void buildDialog(Window parent, CertificateInfo certificate) {

        setTitle(Messages.getString("digiSigner.dialog.certificateData.title"));

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        // BoxLayout places children by their X alignment; every section and the button row also
        // use LEFT_ALIGNMENT, so their left edges line up.
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        panel.add(Box.createVerticalStrut(5));
        panel.add(subjectNamePanel(certificate.subject,
                Messages.getString("digiSigner.dialog.certificateData.issuedFor.label")));
        panel.add(subjectNamePanel(certificate.issuer,
                Messages.getString("digiSigner.dialog.certificateData.issuedBy.label")));

        JPanel periodPanel = createSectionPanel(Messages.getString("digiSigner.dialog.certificateData.validity.label"));
        // One constraints object serves both rows; GridBagLayout copies the constraints when a
        // component is added, so later changes to it do not affect rows already added.
        GridBagConstraints movingConstraints = new GridBagConstraints();
        addFieldRow(periodPanel,
                Messages.getString("digiSigner.dialog.certificateData.validFrom.label"),
                dateTimeFormat.format(certificate.notBefore), 0, movingConstraints);
        addFieldRow(periodPanel,
                Messages.getString("digiSigner.dialog.certificateData.validTill.label"),
                dateTimeFormat.format(certificate.notAfter), 1, movingConstraints);
        panel.add(periodPanel);

        // Add key usage panel
        panel.add(keyUsagesPanel(certificate));

        // Add serial number panel
        panel.add(serialNumberPanel(certificate));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

        // verification is set together with controller, so it is non-null inside this
        // branch.
        if (controller != null) {
            String trustLabel = Messages.getString("digiSigner.dialog.certificateData.button.trustCertificate.label");
            JButton trustButton = new JButton(trustLabel);
            // A verification that already succeeded leaves nothing to trust, so the button is
            // shown disabled.
            if (verification.certCheckSuccessful) {
                trustButton.setEnabled(false);
            }
            this.controller.setTrustButton(trustButton);
            buttonPanel.add(trustButton);
        }
        String closeLabel = Messages.getString("digiSigner.button.close.label");
        JButton closeButton = new JButton(closeLabel);
        closeButton.addActionListener(new CloseListener(this));
        // The glue takes up the free width, pushing the close button to the right end of the row,
        // after the trust button if there is one.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(closeButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(buttonPanel);


        setContentPane(panel);
        this.setResizable(false);
        pack();

        setLocationRelativeTo(parent);
    }

    private JPanel subjectNamePanel(DistinguishedName name, String headerText) {
        JPanel result = createSectionPanel(headerText);
        // Each addFieldRows call returns the next free row, so the name fields follow one another;
        // a field with an empty values array adds no rows and leaves row unchanged.
        GridBagConstraints movingConstraints = new GridBagConstraints();

        // Add each name field, one row per value
        int row = addFieldRows(result,
                Messages.getString("digiSigner.dialog.certificateData.certFieldCN.label"),
                name.commonNames, 0, movingConstraints);
        row = addFieldRows(result,
                Messages.getString("digiSigner.dialog.certificateData.certFieldOU.label"),
                name.unitNames, row, movingConstraints);
        row = addFieldRows(result,
                Messages.getString("digiSigner.dialog.certificateData.certFieldO.label"),
                name.orgNames, row, movingConstraints);
        row = addFieldRows(result,
                Messages.getString("digiSigner.dialog.certificateData.certFieldL.label"),
                name.localities, row, movingConstraints);
        row = addFieldRows(result,
                Messages.getString("digiSigner.dialog.certificateData.certFieldST.label"),
                name.states, row, movingConstraints);
        row = addFieldRows(result,
                Messages.getString("digiSigner.dialog.certificateData.certFieldC.label"),
                name.countries, row, movingConstraints);

        return result;
    }

    private Component keyUsagesPanel(CertificateInfo certificate) {
        JPanel result = createSectionPanel(Messages.getString("digiSigner.dialog.certificateData.keyUsages.label"));
        GridBagConstraints constraints = new GridBagConstraints();
        // Each flag gets its own row in column 0, its text looked up under a key built from the
        // enum constant's name; with no flags a single placeholder message fills row 0.
        if (!certificate.keyUsages.isEmpty()) {
            int row = 0;
            for (KeyUsageFlag key : (List<KeyUsageFlag>) certificate.keyUsages) {
                JLabel label = new JLabel(Messages.getString("digiSigner.dialog.certificateData.keyUsage." + key.name() + ".msg"));
                constraints.weightx = 1;
                constraints.anchor = GridBagConstraints.WEST;
                constraints.fill = GridBagConstraints.NONE;
                constraints.insets = new Insets(0, 0, 2, 0);
                addComponent(result, label, 0, row++, 1, constraints);
            }
        } else {
            constraints.weightx = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 0, 2, 0);
            addComponent(result, new JLabel(Messages.getString("digiSigner.dialog.certificateData.keyUsage.noKeyUsages.msg")), 0, 0, 1, constraints);
        }

        return result;
    }

    private Component serialNumberPanel(CertificateInfo certificate) {
        JPanel result = createSectionPanel(Messages.getString("digiSigner.dialog.certificateData.serialNumber.label"));
        String serialNumber = certificate.serialNumber.toString(16);
        StringBuffer buffer = new StringBuffer();
        // Inserts a space after every second hex digit, counting from the left. For example a
        // serial of 0x1A2B3 gives "1a2b3" and then "1a 2b 3", while an even-length "1a2b" gives
        // "1a 2b " with a trailing space.
        for (int idx = 0; idx < serialNumber.length(); idx++) {
            buffer.append(serialNumber.charAt(idx));
            if (idx % 2 != 0) {
                buffer.append(" ");
            }
        }
        JLabel serialNumberLabel = new JLabel(buffer.toString());

        GridBagConstraints movingConstraints = new GridBagConstraints();
        movingConstraints.weightx = 1;
        movingConstraints.anchor = GridBagConstraints.WEST;
        movingConstraints.fill = GridBagConstraints.NONE;
        movingConstraints.insets = new Insets(0, 0, 0, 0);
        addComponent(result, serialNumberLabel, 0, 0, 1, movingConstraints);

        return result;
    }

    private static JPanel createSectionPanel(String title) {
        JPanel result = new JPanel();
        result.setLayout(new GridBagLayout());
        result.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        Border padding = BorderFactory.createEmptyBorder(0, 10, 2, 10);
        // Nesting from outside in: an empty margin of 10 above and 15 at each side, then the
        // etched titled frame, then inner padding of 10 left and right and 2 below.
        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title);
        Border border = BorderFactory.createEmptyBorder(10, 15, 0, 15);
        Border compound = BorderFactory.createCompoundBorder(titledBorder, padding);
        border = BorderFactory.createCompoundBorder(border, compound);
        result.setBorder(border);
        return result;
    }

    /**
     * Adds one row per value: the caption in column 0, which does not stretch, and the value in
     * column 1. The caption is repeated on each row. Returns the row after the last one written,
     * so callers can chain calls.
     */
    private int addFieldRows(JPanel panel, String caption, String[] values, int row, GridBagConstraints constraints) {
        for (String value : values) {
            FixedWidthLabel captionLabel = new FixedWidthLabel(this, caption);
            JLabel valueLabel = new JLabel(value);

            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 0, 2, 10);
            addComponent(panel, captionLabel, 0, row, 1, constraints);

            // weightx 1 gives column 1 the spare horizontal space, and HORIZONTAL fill stretches
            // the value label across it.
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(0, 0, 2, 0);
            addComponent(panel, valueLabel, 1, row, 1, constraints);
            row++;
        }
        return row;
    }

    private void addFieldRow(JPanel panel, String caption, String value, int row, GridBagConstraints constraints) {
        // Wraps a single value so it shares the caption and value layout of the multi-valued name
        // fields.
        addFieldRows(panel, caption, new String[]{value}, row, constraints);
    }

    private static void addComponent(JPanel panel, Component component,
            int column, int row, int simplify, GridBagConstraints constraints) {

        // gridwidth is reset to 1 here, so every component occupies one cell whatever the shared
        // constraints held before.
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        panel.add(component, constraints);
    }
}
