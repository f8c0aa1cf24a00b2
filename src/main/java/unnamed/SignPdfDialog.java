/*
 * Builds a modal dialog where the user picks a signing certificate from per-keystore panels and
 * fills in the signature options. Every action button is handed to the controller, which supplies
 * the behaviour. The constructor lays out a common tab and, in pro mode, an advanced tab with
 * timestamp server, hash algorithm and proxy settings; without pro mode those widgets are never
 * created. setSettings pushes a SignatureOptions into the widgets and getSettings reads a fresh
 * one back, and both skip the advanced widgets on the same flag. The controller calls
 * addSignature, updateSignature and removeSignature to keep the signer panels in step with
 * keystores, and the appearance methods to keep the appearance list current.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;
import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds one SignerPanel per keystore plus the option widgets. Most option widgets stay null unless
 * advancedOptions was true at construction, so any method that reaches them relies on that flag.
 */
public final class SignPdfDialog
  extends JDialog
{
  /**
   * Loaded once when the class initialises and shared by the appearance add, edit and delete
   * buttons of every dialog instance.
   */
  private static final ImageIcon addIcon = new ImageIcon(DigiImages.get("add.png"));
  private static final ImageIcon editIcon = new ImageIcon(DigiImages.get("edit.png"));
  private static final ImageIcon deleteIcon = new ImageIcon(DigiImages.get("delete.png"));
  
  /**
   * Keyed by UserKeyStore. The LinkedHashMap keeps insertion order, which matches the order panels
   * are added to signaturesPanel, so iteration follows the on-screen order.
   */
  private Map signaturePanels = new LinkedHashMap();
  RadioGroupRegistry keyStoreModel = new RadioGroupRegistry();
  SignPdfController controller;
  CertificateChecker certificateChecker;
  JFrame owner;
  
  private JPanel signaturesPanel;
  
  private JTextField reasonField;
  
  private JTextField locationField;
  
  private JTextField contactField;
  
  JComboBox certificationCombo;
  
  private JComboBox appearanceCombo;
  
  private JButton addButton;
  
  JButton editButton;
  
  JButton deleteButton;
  
  private JTextField tsaUrlField;
  
  private JTextField tsaAccountField;
  
  private JPasswordField tsaPasswordField;
  
  private JCheckBox savePasswordCheck;
  
  private JTextField policyOidField;
  
  private JTextField proxyHostField;
  
  private ProxyPortField proxyPortField;
  
  private JComboBox hashAlgorithmCombo;
  
  /**
   * Overwritten in the constructor from the pro-mode setting before any widget is built. It then
   * decides both which widgets exist and which of them getSettings and setSettings touch.
   */
  private boolean advancedOptions = true;
  
  public SignPdfDialog(JFrame owner, SignPdfController controller, List signerGroups, SignatureOptions settings)
  {
    // Modal, so showing the dialog blocks input to the owner frame until it closes.
    super(owner, true);
    this.owner = owner;
    this.controller = controller;
    certificateChecker = new CertificateChecker();
    // Read once here, so changing the setting later does not alter an open dialog.
    advancedOptions = ApplicationSettings.getInstance().isProMode();
    setTitle(Messages.getString("digiSigner.dialog.signPdf.title"));
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    JPanel tabContent = new JPanel();
    tabContent.setLayout(new BoxLayout(tabContent, BoxLayout.PAGE_AXIS));
    tabContent.setAlignmentX(Component.LEFT_ALIGNMENT);
    // The shared button group goes to the controller before any SignerPanel is created on the next
    // line.
    controller.setCertificateGroup(keyStoreModel.buttonGroup);
    // Also assigns signaturesPanel, which addSignature checks before adding panels.
    tabContent.add(createSignaturePanels(signerGroups));
    JPanel addButtonPanel = new JPanel();
    addButtonPanel.setLayout(new BoxLayout(addButtonPanel, BoxLayout.LINE_AXIS));
    addButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    String addButtonLabel = Messages.getString("digiSigner.dialog.signPdf.button.addNewKeyStore.label");
    JButton addKeyStoreButton = new JButton(addButtonLabel);
    controller.setAddKeyStoreButton(addKeyStoreButton);
    addButtonPanel.add(addKeyStoreButton);
    // The certificate generation button exists only in pro mode and is wired through the
    // application context rather than the controller itself.
    if (advancedOptions) {
      String generateCertLabel = Messages.getString("digiSigner.dialog.signPdf.button.genNewCert.label");
      JButton genCertButton = new JButton(generateCertLabel);
      controller.getAppContext().setOpenButton(genCertButton);
      addButtonPanel.add(Box.createHorizontalStrut(5));
      addButtonPanel.add(genCertButton);
    }
    addButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 15));
    tabContent.add(addButtonPanel);
    JLabel reasonLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.common.signatureReason.label"));
    reasonField = new JTextField(20);
    JLabel locationLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.common.signatureLocation.label"));
    locationField = new JTextField(20);
    JLabel contactLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.common.signatureContact.label"));
    contactField = new JTextField(20);
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new GridBagLayout());
    detailsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    GridBagConstraints constraints = new GridBagConstraints();
    // One constraints object is reused for every cell of the details grid. Each cell resets
    // weightx, fill and insets before being added, because values left from the previous cell
    // would otherwise carry over.
    constraints.anchor = GridBagConstraints.LINE_START;
    // Without the appearance row the text fields keep a wide right margin
    int rightMargin = 114;
    // Row counter. With the appearance and certify rows present, reason lands on row 2, location
    // on 3 and contact on 4; without pro mode they start at row 0.
    int gridY = 0;
    if (advancedOptions) {
      // The appearance row is built only when signatures are displayed visibly. In INVISIBLE mode
      // appearanceCombo and its three buttons stay null.
      if (controller.getMode() != FieldDisplayMode.INVISIBLE)
      {
        JLabel appearanceLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.common.appearance.label"));
        List appearances = AppearanceRegistry.getInstance().getAppearances();
        appearanceCombo = new MatchedComboBox(this, appearances.toArray());
        appearanceCombo.addActionListener(new SelectionEnablerListener(this));
        AppearanceActions appearanceActions = controller.getAppearanceActions();
        addButton = createIconButton(addIcon, "digiSigner.dialog.signPdf.common.appearance.button.add.toolTip");
        appearanceActions.setAddButton(addButton);
        editButton = createIconButton(editIcon, "digiSigner.dialog.signPdf.common.appearance.button.edit.toolTip");
        appearanceActions.setEditButton(editButton);
        deleteButton = createIconButton(deleteIcon, "digiSigner.dialog.signPdf.common.appearance.button.delete.toolTip");
        appearanceActions.setDeleteButton(deleteButton);
        JPanel appearancePanel = new JPanel();
        appearancePanel.setLayout(new BoxLayout(appearancePanel, BoxLayout.LINE_AXIS));
        appearancePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        appearancePanel.add(addButton);
        appearancePanel.add(Box.createHorizontalStrut(5));
        appearancePanel.add(editButton);
        appearancePanel.add(Box.createHorizontalStrut(5));
        appearancePanel.add(deleteButton);
        // Requires the appearance registry to supply at least one appearance; with an empty list
        // index 0 is invalid.
        appearanceCombo.setSelectedIndex(0);
        constraints.weightx = 0.0D;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new java.awt.Insets(0, 0, 8, 5);
        // Label goes in column 0, the combo in column 1 takes all the extra width, and the icon
        // buttons go in column 2.
        addToGrid(detailsPanel, appearanceLabel, 0, gridY, 1, constraints);
        constraints.weightx = 1.0D;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new java.awt.Insets(0, 0, 8, 0);
        addToGrid(detailsPanel, appearanceCombo, 1, gridY, 1, constraints);
        constraints.weightx = 0.0D;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new java.awt.Insets(0, 5, 8, 0);
        addToGrid(detailsPanel, appearancePanel, 2, gridY, 1, constraints);
        gridY++;
        // Set to 0 so that the later fields in column 1 stretch right up to the button column and
        // line up with the appearance combo.
        rightMargin = 0;
      }
      JLabel certifyLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.common.certify.label"));
      // The order of these labels is the index contract shared with getSettings and setSettings: 0
      // not certified, 1 no changes, 2 form filling, 3 form filling and annotations.
      String[] levels = { Messages.getString("digiSigner.dialog.signPdf.common.certificationLevel.NOT_CERTIFIED.msg"), Messages.getString("digiSigner.dialog.signPdf.common.certificationLevel.NO_CHANGES_ALLOWED.msg"), Messages.getString("digiSigner.dialog.signPdf.common.certificationLevel.FORM_FILLING.msg"), Messages.getString("digiSigner.dialog.signPdf.common.certificationLevel.FORM_FILLING_AND_ANNOTATIONS.msg") };
      certificationCombo = new JComboBox(levels);
      certificationCombo.setSelectedIndex(0);
      
      constraints.weightx = 0.0D;
      constraints.fill = GridBagConstraints.NONE;
      // The larger 25-pixel bottom inset separates the certify row from the reason, location and
      // contact rows.
      constraints.insets = new java.awt.Insets(0, 0, 25, 5);
      addToGrid(detailsPanel, certifyLabel, 0, gridY, 1, constraints);
      constraints.weightx = 1.0D;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new java.awt.Insets(0, 0, 25, rightMargin);
      addToGrid(detailsPanel, certificationCombo, 1, gridY, 1, constraints);
      gridY++;
    }
    constraints.weightx = 0.0D;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets = new java.awt.Insets(0, 0, 8, 5);
    addToGrid(detailsPanel, reasonLabel, 0, gridY, 1, constraints);
    constraints.weightx = 1.0D;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new java.awt.Insets(0, 0, 8, rightMargin);
    // Post-increment places the reason field on the current row and then advances gridY for the
    // location row.
    addToGrid(detailsPanel, reasonField, 1, gridY++, 1, constraints);
    constraints.weightx = 0.0D;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets = new java.awt.Insets(0, 0, 8, 5);
    addToGrid(detailsPanel, locationLabel, 0, gridY, 1, constraints);
    constraints.weightx = 1.0D;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new java.awt.Insets(0, 0, 8, rightMargin);
    addToGrid(detailsPanel, locationField, 1, gridY++, 1, constraints);
    constraints.weightx = 0.0D;
    constraints.fill = GridBagConstraints.NONE;
    // The contact row is last, so its bottom inset is 0 and the panel's empty border supplies the
    // spacing below it.
    constraints.insets = new java.awt.Insets(0, 0, 0, 5);
    addToGrid(detailsPanel, contactLabel, 0, gridY, 1, constraints);
    constraints.weightx = 1.0D;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new java.awt.Insets(0, 0, 0, rightMargin);
    addToGrid(detailsPanel, contactField, 1, gridY, 1, constraints);
    detailsPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
    tabContent.add(detailsPanel);
    // In pro mode the common content goes into a first tab and an advanced tab is added after it.
    // Otherwise tabContent is placed directly in the dialog.
    if (advancedOptions) {
      JTabbedPane signPdfTabs = new JTabbedPane();
      signPdfTabs.setAlignmentX(Component.LEFT_ALIGNMENT);
      panel.add(signPdfTabs);
      signPdfTabs.addTab(Messages.getString("digiSigner.dialog.signPdf.common.title"), tabContent);
      
      String advancedTitle = Messages.getString("digiSigner.dialog.signPdf.advanced.title");
      JPanel advancedTab = new JPanel();
      advancedTab.setLayout(new BoxLayout(advancedTab, BoxLayout.PAGE_AXIS));
      advancedTab.setAlignmentX(Component.LEFT_ALIGNMENT);
      JPanel tsaPanel = new HeightMatchedPanel(this);
      tsaPanel.setLayout(new GridBagLayout());
      tsaPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      JLabel tsaLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.advanced.tsaServerUrl.label"));
      tsaUrlField = new JTextField(30);
      JLabel tsaAccountLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.advanced.tsaServerAccount.label"));
      tsaAccountField = new JTextField(10);
      JLabel tsaPasswordLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.advanced.tsaServerPassword.label"));
      tsaPasswordField = new JPasswordField(10);
      savePasswordCheck = new JCheckBox(Messages.getString("digiSigner.dialog.signPdf.advanced.tsaServerSavePassword.label"));
      JLabel policyOidLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.advanced.tsaServerPolicyOid.label"));
      policyOidField = new JTextField(30);
      
      constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 8, 5);
      addToGrid(tsaPanel, tsaLabel, 0, 0, 1, constraints);
      constraints.weightx = 1.0D;
      constraints.insets = new java.awt.Insets(0, 0, 8, 5);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      // The URL spans columns 1 to 4, so it covers the same width as the account field, password
      // label, password field and save-password check on the next row.
      addToGrid(tsaPanel, tsaUrlField, 1, 0, 4, constraints);
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 8, 5);
      constraints.fill = GridBagConstraints.NONE;
      addToGrid(tsaPanel, tsaAccountLabel, 0, 1, 1, constraints);
      constraints.weightx = 1.0D;
      constraints.insets = new java.awt.Insets(0, 0, 8, 10);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      addToGrid(tsaPanel, tsaAccountField, 1, 1, 1, constraints);
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 8, 5);
      constraints.fill = GridBagConstraints.NONE;
      addToGrid(tsaPanel, tsaPasswordLabel, 2, 1, 1, constraints);
      constraints.weightx = 1.0D;
      constraints.insets = new java.awt.Insets(0, 0, 8, 10);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      addToGrid(tsaPanel, tsaPasswordField, 3, 1, 1, constraints);
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 8, 5);
      constraints.fill = GridBagConstraints.NONE;
      addToGrid(tsaPanel, savePasswordCheck, 4, 1, 1, constraints);
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 3, 5);
      constraints.fill = GridBagConstraints.NONE;
      addToGrid(tsaPanel, policyOidLabel, 0, 2, 1, constraints);
      constraints.weightx = 1.0D;
      constraints.insets = new java.awt.Insets(0, 0, 3, 5);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      // Spans four columns like the URL field, so both wide fields end at the same edge.
      addToGrid(tsaPanel, policyOidField, 1, 2, 4, constraints);
      
      Border tsaBorder = BorderFactory.createEmptyBorder(5, 10, 10, 10);
      TitledBorder tsaTitledBorder = BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
        Messages.getString("digiSigner.dialog.signPdf.advanced.timeStampServer.label"));
      // The outer empty border gives the margin around the group, the etched titled border draws
      // the frame, and the inner empty border pads the fields inside it.
      tsaPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(10, 15, 15, 15), BorderFactory.createCompoundBorder(
        tsaTitledBorder, tsaBorder)));
      advancedTab.add(tsaPanel);
      
      JPanel signatureConfigPanel = new HeightMatchedSpacerPanel(this);
      signatureConfigPanel.setLayout(new GridBagLayout());
      signatureConfigPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      JLabel hashLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.advanced.hashAlgorithm.label"));
      String[] hashAlgorithms = { HashAlgorithmEnum.SHA1.name(), HashAlgorithmEnum.SHA256
        .name(), HashAlgorithmEnum.SHA384.name(), HashAlgorithmEnum.SHA512
        .name() };
      // Items are the enum constant names themselves, because getSettings turns the selected
      // string back into a constant with HashAlgorithmEnum.valueOf. A display label here would
      // make that lookup throw.
      hashAlgorithmCombo = new FixedWidthComboBox(this, hashAlgorithms);
      // Index 1 selects SHA256 as the starting algorithm.
      hashAlgorithmCombo.setSelectedIndex(1);
      
      constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 3, 5);
      addToGrid(signatureConfigPanel, hashLabel, 0, 0, 1, constraints);
      constraints.weightx = 1.0D;
      constraints.insets = new java.awt.Insets(0, 0, 3, 5);
      addToGrid(signatureConfigPanel, hashAlgorithmCombo, 1, 0, 1, constraints);
      
      Border advBorder = BorderFactory.createEmptyBorder(5, 10, 10, 0);
      TitledBorder advTitledBorder = BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
        Messages.getString("digiSigner.dialog.signPdf.advanced.advancedSignatureConfig.label"));
      signatureConfigPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, 15, 15, 15), BorderFactory.createCompoundBorder(
        advTitledBorder, advBorder)));
      advancedTab.add(signatureConfigPanel);
      
      JPanel proxyPanel = new HeightMatchedFooterPanel(this);
      proxyPanel.setLayout(new GridBagLayout());
      proxyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      
      JLabel proxyHostLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.advanced.proxyServerHost.label"));
      proxyHostField = new JTextField(19);
      JLabel proxyPortLabel = new JLabel(Messages.getString("digiSigner.dialog.signPdf.advanced.proxyServerPort.label"));
      // The text of this field is parsed by getIntValue in getSettings.
      proxyPortField = new ProxyPortField(5);
      
      constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 5, 5);
      constraints.fill = GridBagConstraints.NONE;
      addToGrid(proxyPanel, proxyHostLabel, 0, 0, 1, constraints);
      constraints.weightx = 1.0D;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new java.awt.Insets(0, 0, 5, 10);
      addToGrid(proxyPanel, proxyHostField, 1, 0, 1, constraints);
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 5, 5);
      constraints.fill = GridBagConstraints.NONE;
      addToGrid(proxyPanel, proxyPortLabel, 2, 0, 1, constraints);
      constraints.weightx = 0.0D;
      constraints.insets = new java.awt.Insets(0, 0, 5, 5);
      constraints.fill = GridBagConstraints.NONE;
      addToGrid(proxyPanel, proxyPortField, 3, 0, 1, constraints);
      
      Border proxyBorder = BorderFactory.createEmptyBorder(5, 10, 10, 0);
      TitledBorder proxyTitledBorder = BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
        Messages.getString("digiSigner.dialog.signPdf.advanced.proxyServer.label"));
      proxyPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, 15, 15, 15), BorderFactory.createCompoundBorder(
        proxyTitledBorder, proxyBorder)));
      advancedTab.add(proxyPanel);
      
      // Vertical glue absorbs spare height so the three groups stay at the top of the tab.
      advancedTab.add(Box.createVerticalGlue());
      signPdfTabs.addTab(advancedTitle, advancedTab);
      signPdfTabs.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    } else {
      panel.add(tabContent);
    }
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    
    String restoreDefaultsButtonLabel = Messages.getString("digiSigner.button.restoreDefaults.label");
    JButton restoreDefaultsButton = new JButton(restoreDefaultsButtonLabel);
    // Each bottom button is handed to the controller, which supplies its behaviour; the dialog
    // only places it.
    controller.setRestoreDefaultsButton(restoreDefaultsButton);
    
    String signButtonLabel = Messages.getString("digiSigner.dialog.signPdf.button.sign.label");
    JButton signButton = new JButton(signButtonLabel);
    controller.setSignButton(signButton);
    
    String cancelButtonLabel = Messages.getString("digiSigner.button.cancel.label");
    JButton cancelButton = new JButton(cancelButtonLabel);
    controller.setCancelButton(cancelButton);
    
    buttonPanel.add(restoreDefaultsButton);
    // Glue pushes sign and cancel to the right, leaving restore defaults on the left.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(signButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
    panel.add(buttonPanel);
    
    // Runs only after every widget exists, since setSettings writes into the fields and combos
    // built above, and before pack and display.
    setSettings(settings);
    
    setContentPane(panel);
    setResizable(false);
    pack();
    setLocationRelativeTo(owner);
    // Runs after pack and positioning, so the focus request goes to a dialog that is already laid
    // out.
    focusFirstEnabledSignature();
    // Bound last, so the controller sees the dialog with all widgets and settings in place.
    controller.bindDialog(this);
  }
  
  /**
   * Adds a panel for a newly added keystore. If its certificate table is enabled, the first row is
   * selected and the table gets focus, and pack resizes the dialog for the extra panel. Does
   * nothing while signaturesPanel is still null.
   */
  public final void addSignature(UserKeyStore signer, List signatureCertificates)
  {
    if (signaturesPanel != null) {
      SignerPanel signaturePanel = new SignerPanel(this, signer, signatureCertificates);
      signaturePanels.put(signer, signaturePanel);
      signaturesPanel.add(signaturePanel);
      CertificateTable table;
      if ((table = signaturePanel.getSignerList()).isEnabled()) {
        table.selectFirstRow();
        table.requestFocusInWindow();
      }
      pack();
    }
  }
  
  /**
   * Refreshes the panel of a keystore that already has one. A signer with no panel makes get
   * return null, and the call then fails.
   */
  public final void updateSignature(UserKeyStore signer, List signatureCertificates)
  {
    SignerPanel signaturePanel = (SignerPanel)signaturePanels.get(signer);
    signaturePanel.updateSigners(signer, signatureCertificates);
    pack();
  }
  
  /**
   * Detaches the panel and drops it from both the map and the container, then moves focus to the
   * first remaining enabled table. The signer must already have a panel.
   */
  public final void removeSignature(UserKeyStore signer)
  {
    SignerPanel signaturePanel = (SignerPanel)signaturePanels.get(signer);
    signaturePanel.detach();
    signaturePanels.remove(signer);
    signaturesPanel.remove(signaturePanel);
    focusFirstEnabledSignature();
    pack();
  }
  
  /**
   * Replaces every item whose id equals the option's id in place, keeping its position, or appends
   * the option when none matches, then selects it. Example: items with ids 1, 2 and 3 plus an
   * option with id 2 leave three items, with the new one second. Needs the appearance combo, which
   * exists only in pro mode when signatures are visible.
   */
  public final void addOrReplaceAppearance(AppearanceOption option)
  {
    boolean found = false;
    // The loop keeps going after a match, so every item with that id is replaced.
    for (int i = 0; i < appearanceCombo.getItemCount(); i++) {
      AppearanceOption itemI = (AppearanceOption)appearanceCombo.getItemAt(i);
      if (itemI.getId() == option.getId()) {
        appearanceCombo.removeItemAt(i);
        appearanceCombo.insertItemAt(option, i);
        found = true;
      }
    }
    if (!found) {
      appearanceCombo.addItem(option);
    }
    appearanceCombo.setSelectedItem(option);
  }
  
  /**
   * Selects the first item after the removal, so at least one appearance must remain.
   */
  public final void removeAppearance(AppearanceOption option)
  {
    appearanceCombo.removeItem(option);
    appearanceCombo.setSelectedIndex(0);
  }
  
  /**
   * Builds one SignerPanel per group, registering each in signaturePanels and adding it to
   * signaturesPanel in the same order, which focusFirstEnabledSignature relies on.
   */
  private Component createSignaturePanels(List signerGroups)
  {
    signaturesPanel = new JPanel();
    signaturesPanel.setLayout(new BoxLayout(signaturesPanel, BoxLayout.PAGE_AXIS));
    signaturesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    
    Iterator i = signerGroups.iterator();
    while (i.hasNext()) {
      SignerGroup certs = (SignerGroup)i.next();
      SignerPanel signaturePanel = new SignerPanel(this, certs.signer, certs.certificates);
      signaturePanels.put(certs.signer, signaturePanel);
      signaturesPanel.add(signaturePanel);
    }
    
    return signaturesPanel;
  }
  
  /**
   * A fixed preferred and maximum size of 33 by 22 keeps BoxLayout from stretching the icon
   * buttons along the row.
   */
  private static JButton createIconButton(Icon icon, String toolTipKey)
  {
    JButton button = new JButton();
    button.setToolTipText(Messages.getString(toolTipKey));
    button.setIcon(icon);
    button.setPreferredSize(new Dimension(33, 22));
    button.setMaximumSize(new Dimension(33, 22));
    button.setFocusPainted(false);
    return button;
  }
  
  /**
   * Reads the widgets into a fresh SignatureOptions, passing the text fields through trimToNull.
   * In non-pro mode only reason, location and contact are filled; the rest keep the defaults of a
   * new SignatureOptions.
   */
  public final SignatureOptions getSettings()
  {
    SignatureOptions options = new SignatureOptions();
    options.reason = trimToNull(reasonField.getText());
    options.location = trimToNull(locationField.getText());
    options.contact = trimToNull(contactField.getText());
    if (advancedOptions) {
      // Mirrors the constructor: the appearance combo exists only when the mode is not INVISIBLE.
      if (controller.getMode() != FieldDisplayMode.INVISIBLE) {
        options.appearanceId = ((AppearanceOption)appearanceCombo.getSelectedItem()).getId();
      }
      int certificationIndex = certificationCombo.getSelectedIndex();
      CertificationLevelEnum certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
      
      // Maps the combo index back to a level in the order of the labels, so index 2 yields
      // CERTIFIED_FORM_FILLING. Any other index, such as -1 with no selection, keeps
      // NOT_CERTIFIED.
      switch (certificationIndex) {
      case 0: 
        certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
        break;
      case 1: 
        certificationLevel = CertificationLevelEnum.CERTIFIED_NO_CHANGES_ALLOWED;
        break;
      case 2: 
        certificationLevel = CertificationLevelEnum.CERTIFIED_FORM_FILLING;
        break;
      case 3: 
        certificationLevel = CertificationLevelEnum.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS;
      }
      
      options.certificationLevel = certificationLevel;
      options.timestampUrl = trimToNull(tsaUrlField.getText());
      options.timestampUser = trimToNull(tsaAccountField.getText());
      options.timestampPassword = (tsaPasswordField.getPassword() == null ? null : new String(tsaPasswordField.getPassword()));
      options.savePassword = savePasswordCheck.isSelected();
      options.timestampPolicyOid = trimToNull(policyOidField.getText());
      options.hashAlgorithm = HashAlgorithmEnum.valueOf((String)hashAlgorithmCombo.getSelectedItem());
      options.proxyHost = trimToNull(proxyHostField.getText());
      // A blank port field leaves proxyPort at its SignatureOptions default rather than parsing
      // empty text.
      if (!UserKeyStoreInfo.isBlank(proxyPortField.getText())) {
        options.proxyPort = proxyPortField.getIntValue();
      }
    }
    return options;
  }
  
  /**
   * Writes the options into the widgets; the advanced part runs only in pro mode. There,
   * certificationLevel must be non-null, because switching on a null enum throws
   * NullPointerException.
   */
  public final void setSettings(SignatureOptions settings)
  {
    reasonField.setText(settings.reason);
    locationField.setText(settings.location);
    contactField.setText(settings.contact);
    if (advancedOptions) {
      // Skipped in INVISIBLE mode, where the appearance combo was never created.
      if (appearanceCombo != null) {
        int appearanceId = settings.appearanceId;
        // Selects the item whose id matches. With no match the selection stays where the
        // constructor put it, at index 0.
        for (int i = 0; i < appearanceCombo.getItemCount(); i++) {
          AppearanceOption itemI;
          if ((itemI = (AppearanceOption)appearanceCombo.getItemAt(i)).getId() == appearanceId) {
            appearanceCombo.setSelectedIndex(i);
          }
        }
      }
      CertificationLevelEnum certificationLevel = settings.certificationLevel;
      // Inverse of the mapping in getSettings; for example, CERTIFIED_FORM_FILLING_AND_ANNOTATIONS
      // selects index 3.
      switch (certificationLevel) {
      case NOT_CERTIFIED: 
        certificationCombo.setSelectedIndex(0);
        break;
      case CERTIFIED_NO_CHANGES_ALLOWED: 
        certificationCombo.setSelectedIndex(1);
        break;
      case CERTIFIED_FORM_FILLING: 
        certificationCombo.setSelectedIndex(2);
        break;
      case CERTIFIED_FORM_FILLING_AND_ANNOTATIONS: 
        certificationCombo.setSelectedIndex(3);
        break;
      default: 
        certificationCombo.setSelectedIndex(0);
      }
      tsaUrlField.setText(settings.timestampUrl);
      tsaAccountField.setText(settings.timestampUser);
      tsaPasswordField.setText(settings.timestampPassword);
      savePasswordCheck.setSelected(settings.savePassword);
      policyOidField.setText(settings.timestampPolicyOid);
      // A missing hash algorithm falls back to SHA256, the same entry the combo starts on.
      if (settings.hashAlgorithm != null) {
        hashAlgorithmCombo.setSelectedItem(settings.hashAlgorithm.name());
      } else {
        hashAlgorithmCombo.setSelectedItem(HashAlgorithmEnum.SHA256.name());
      }
      proxyHostField.setText(settings.proxyHost);
      // The port is always written as a number, so a port of 8080 shows 8080. getSettings parses
      // it back only when the field is not blank.
      proxyPortField.setText(Integer.toString(settings.proxyPort));
    }
  }
  
  /**
   * Forces index 0 before disabling, so getSettings then reports NOT_CERTIFIED. Requires pro mode,
   * where certificationCombo exists.
   */
  public final void disableCertification()
  {
    certificationCombo.setSelectedIndex(0);
    certificationCombo.setEnabled(false);
  }
  
  /**
   * Returns null when nothing is selected. The combo must exist, which needs pro mode and a
   * visible display mode.
   */
  public final AppearanceOption getSelectedAppearance()
  {
    return (AppearanceOption)appearanceCombo.getSelectedItem();
  }
  
  /**
   * Sets position and span on the shared constraints and adds the component. GridBagLayout stores
   * a copy of the constraints, so callers can change the same object for the next cell.
   */
  private static void addToGrid(JPanel panel, Component component, int gridX, int gridY, int gridWidth, GridBagConstraints constraints)
  {
    constraints.gridx = gridX;
    constraints.gridy = gridY;
    constraints.gridwidth = gridWidth;
    panel.add(component, constraints);
  }
  
  /**
   * Walks the panels in insertion order and stops at the first enabled certificate table,
   * selecting its first row and requesting focus. If no table is enabled, focus is left as it is.
   */
  private void focusFirstEnabledSignature()
  {
    Iterator i = signaturePanels.values().iterator();
    while (i.hasNext()) {
      CertificateTable signerList;
      if ((signerList = ((SignerPanel)i.next()).getSignerList()).isEnabled()) {
        signerList.selectFirstRow();
        signerList.requestFocusInWindow();
        break;
      }
    }
  }
  
  /**
   * Trims surrounding whitespace and passes null through unchanged. An empty or all-space field
   * becomes an empty string, not null.
   */
  private static String trimToNull(String s)
  {
    if (s != null) {
      s = s.trim();
    }
    return s;
  }
}
