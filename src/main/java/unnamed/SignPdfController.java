/*
 * Links the sign-PDF dialog's controls to the signing work. Buttons and certificate tables
 * register this object as their listener through the setters and registerKeyStoreView, and
 * actionPerformed sends each click to a task queued on the event thread. The three constructors
 * choose where the signature goes: invisible, an existing named field, or a new rectangle on a
 * given page. showDialog builds one signer group per registered key store and opens the dialog.
 * Signing checks the certificate choice, pro-mode prompts and demo state, saves the options,
 * closes the dialog and runs a DocumentSigningWorker under a progress dialog. The dialog,
 * certificateGroup and button fields are shared state that must be set before events arrive.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SignPdfController implements ActionListener {
    /**
     * Used only by removeKeyStore, to log failures when removing a store from the registry.
     */
    static final Logger logger = Logger.getLogger(SignPdfController.class.toString());

    SignatureViewerController viewer;
    private AppearanceActions appearanceActions;
    private AppContext appContext;

    /**
     * Both singletons are fetched once when the controller is created. The pro-mode and license
     * checks during signing read them.
     */
    ApplicationSettings settings = ApplicationSettings.getInstance();
    LicenseManager licenseInfo = LicenseManager.getInstance();

    /**
     * These four fields are set only by the constructors and are copied unchanged into
     * SigningParameters when signing.
     */
    FieldDisplayMode mode;
    String fieldName;
    int pageIndex;
    Rectangle2D.Float fieldRectangle;

    /**
     * Holds the radio buttons of every registered certificate table, so at most one certificate is
     * selected across all tables. It must be set through setCertificateGroup before
     * registerKeyStoreView runs.
     */
    ButtonGroup certificateGroup;
    private JButton addKeyStoreButton;
    private JButton restoreDefaultsButton;

    JButton signButton;
    JButton cancelButton;

    /**
     * Each certificate table can add its own reload and remove button. actionPerformed recognises
     * them by membership in these sets rather than by a single field. registerKeyStoreView adds to
     * the sets and unregisterKeyStoreView removes from them.
     */
    private Set reloadButtons = new HashSet();
    private Set removeButtons = new HashSet();

    /**
     * Assigned by showDialog and by bindDialog. The queued tasks and static helpers read it when
     * they run.
     */
    SignPdfDialog dialog;

    /**
     * Invisible signature on the viewer's current page. fieldName and fieldRectangle stay null.
     */
    public SignPdfController(SignatureViewerController viewer) {
        super();
        this.viewer = viewer;
        this.mode = FieldDisplayMode.INVISIBLE;
        this.pageIndex = viewer.getCurrentPageNumber();
    }

    /**
     * Signs into an existing named field; fieldRectangle stays null, and pageIndex is taken from
     * the viewer's current page.
     */
    public SignPdfController(SignatureViewerController viewer, String fieldName) {
        super();
        this.viewer = viewer;
        this.mode = FieldDisplayMode.FIELD_NAME;
        this.fieldName = fieldName;
        this.pageIndex = viewer.getCurrentPageNumber();
    }

    /**
     * New signature rectangle on an explicitly given page, not the viewer's current page.
     * fieldName stays null.
     */
    public SignPdfController(SignatureViewerController viewer, Rectangle2D.Float fieldRectangle, int pageIndex) {
        super();
        this.viewer = viewer;
        this.mode = FieldDisplayMode.FIELD_RECTANGLE;
        this.fieldRectangle = fieldRectangle;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Sources are compared by identity with the stored buttons and by membership in the reload
        // and remove sets. A source that matches none of them is ignored.
        Object source = event.getSource();
        if (source == null) {
            return;
        }

        try {
            if (source == addKeyStoreButton) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Flow: pick a type, open a store of that type, reject it if already
                            // registered, load its entries, register it, then add it to the
                            // dialog. Cancelling either step returns without changes.
                            KeyStoreRegistry registry = KeyStoreRegistry.getInstance();
                            List types = registry.getAvailableTypes();

                            KeyStoreTypeDialog typeDialog = new KeyStoreTypeDialog(viewer.getViewerFrame(), types);
                            typeDialog.setVisible(true);
                            if (typeDialog.isDismissed()) {
                                return;
                            }

                            UserKeyStoreTypeEnum selectedType = typeDialog.getSelectedType();
                            KeyStoreOpener opener = new KeyStoreOpener(viewer.getViewerFrame());
                            UserKeyStore keyStore = opener.openKeyStore(selectedType);

                            if (keyStore == null) {
                                return;
                            }

                            // contains relies on each store's equals. For example, every
                            // WindowsMyKeyStore instance equals every other, so the Windows
                            // personal store can be added only once.
                            if (registry.getKeyStores().contains(keyStore)) {
                                Messages.showMessage(dialog,
                                        "digiSigner.dialog.error.title",
                                        "digiSigner.dialog.signPdf.keyStoreAlreadyAddedError.msg");
                                return;
                            }

                            // Entries are loaded before registry.add, so a store whose loading
                            // throws is reported and never registered.
                            List list = keyStore.loadEntries();
                            registry.add(keyStore);
                            dialog.addSignature(keyStore, list);
                            viewer.clearSignatureView();
                        } catch (Exception e) {
                            ErrorReporter.reportWithOption(e, viewer.getViewerFrame(), true,
                                    "digiSigner.dialog.signPdf.addKeyStoreError.msg", new String[]{});
                        }
                    }
                });
            } else if (source == signButton) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Options are read from the dialog first so that a prompted timestamp
                            // password can be written into them before they are saved.
                            SignatureOptions currentOptions = dialog.getSettings();

                            // With nothing selected the user sees an error and the sign dialog
                            // stays open for another try.
                            CertificateRadioButton selectedButton = getSelectedCertificate(certificateGroup);
                            if (selectedButton == null) {
                                Messages.showMessage(dialog,
                                        "digiSigner.dialog.error.title",
                                        "digiSigner.dialog.signPdf.certNotChosenError.msg");
                                return;
                            }

                            if (settings.isProMode()) {
                                // Only visible signatures (named field or rectangle) need an
                                // appearance, so the missing-file check is skipped in INVISIBLE
                                // mode.
                                if (mode != FieldDisplayMode.INVISIBLE) {
                                    AppearanceActions appearanceActions = getAppearanceActions();
                                    AppearanceOption appearanceOption = dialog.getSelectedAppearance();
                                    String missingFileError = appearanceOption.getMissingFileError();
                                    // a non-null value stops signing and is shown to the user
                                    if (missingFileError != null) {
                                        PasswordPrompt passwordPrompt = new PasswordPrompt(appearanceActions, missingFileError);
                                        // The prompt is queued again, so it runs after this task
                                        // returns, and signing does not continue.
                                        SwingUtilities.invokeLater(passwordPrompt);
                                        return;

                                    }
                                }

                                // The password is asked for only when a timestamp URL and user are
                                // both filled in but the password is blank. For example, URL set,
                                // user "u" and password "" triggers the prompt. Cancelling the
                                // prompt aborts signing with a message.
                                if (!UserKeyStoreInfo.isBlank(currentOptions.timestampUrl)
                                        && !UserKeyStoreInfo.isBlank(currentOptions.timestampUser)
                                        && UserKeyStoreInfo.isBlank(currentOptions.timestampPassword)) {
                                    String title = Messages.getString("digiSigner.dialog.password.timeStampServer.title");
                                    String message = Messages.getString("digiSigner.dialog.password.enterTimeStampServerPassword.msg");
                                    PasswordDialog passwordDialog = new PasswordDialog(null, title, message);
                                    passwordDialog.setVisible(true);
                                    if (passwordDialog.isDismissed()) {
                                        Messages.showMessage(dialog,
                                                "digiSigner.dialog.default.title",
                                                "digiSigner.dialog.signPdf.signingProcessWasCanceled.msg");
                                        return;
                                    }
                                    currentOptions.timestampPassword = passwordDialog.getPassword();
                                }
                            }

                            SignFlags signFlags = new SignFlags();
                            boolean certified = viewer.getSignedDocument().isCertified();
                            // A document that is already certified is signed without demo mode,
                            // whatever the license state.
                            if (certified) {
                                signFlags.demoMode = false;
                            } else if ("SIGNER".equals("SIGNER")) {
                                signFlags.demoMode = settings.isProMode() && !licenseInfo.isUsable();
                                if (signFlags.demoMode) {
                                    boolean skipDemoModeDialog = settings.isSkipSignDemoModeDialog();
                                    // If the user earlier ticked "skip", demo mode is accepted
                                    // silently. Otherwise the answer comes from the dialog.
                                    if (!skipDemoModeDialog) {
                                        String message = Messages.getString("digiSigner.dialog.demoMode.signDemoMode.msg");
                                        DemoModeDialog dmDialog = new DemoModeDialog(dialog, message);
                                        dmDialog.setVisible(true);
                                        // The skip choice is saved even when the user then
                                        // cancels, so the next demo-mode signing proceeds without
                                        // asking.
                                        if (dmDialog.isSkipDialogChecked()) {
                                            settings.setSkipSignDemoModeDialog(true);
                                        }
                                        signFlags.demoContinued = dmDialog.isDemoContinued();
                                    } else {
                                        signFlags.demoContinued = true;
                                    }
                                }
                            } else if ("KIT_DEMO".equals("SIGNER")) {
                                signFlags.demoMode = true;
                                signFlags.demoContinued = true;
                            } else if ("KIT_PROD".equals("SIGNER")) {
                                signFlags.demoMode = false;
                            } else {
                                throw new ApplicationException("Unknown product name: SIGNER");
                            }

                            // Demo mode the user did not accept stops here, with the sign dialog
                            // still open. Outside demo mode, demoContinued is not consulted.
                            if (signFlags.demoMode && !signFlags.demoContinued) {
                                return;
                            }

                            // The options are stored before the dialog closes, so the next
                            // showDialog starts from them, including any timestamp password
                            // entered above.
                            SignatureOptionsHolder optionsHolder = SignatureOptionsHolder.getInstance();
                            optionsHolder.setOptions(currentOptions);

                            dialog.setVisible(false);
                            dialog.dispose();

                            boolean demoMode = signFlags.demoMode;
                            // Looked up again after the dialog is disposed; the earlier check
                            // guarantees a selection, so signingButton is not null.
                            CertificateRadioButton signingButton = getSelectedCertificate(certificateGroup);
                            UserKeyStore keyStore = signingButton.getKeyStore();
                            KeyStore.PrivateKeyEntry keyEntry = signingButton.getKeyEntry();

                            SigningParameters params = new SigningParameters();
                            params.appearanceMode = mode;
                            params.provider = keyStore.getProvider();
                            params.privateKey = keyEntry.getPrivateKey();
                            params.certificateChain = keyEntry.getCertificateChain();
                            params.keyStoreType = keyStore.getType();
                            params.fieldName = fieldName;
                            params.signatureRect = fieldRectangle;
                            params.pageIndex = pageIndex;
                            // Demo mode is passed on as the watermark flag.
                            params.showWatermark = demoMode;
                            params.options = currentOptions;

                            // Pro mode uses the appearance chosen by id and hides the date.
                            // Otherwise a plain SignatureAppearanceBase is used with the date
                            // shown.
                            if (settings.isProMode()) {
                                params.appearance = AppearanceRegistry.getInstance().getAppearance(currentOptions.appearanceId);
                                params.showDate = false;
                            } else {
                                params.appearance = new SignatureAppearanceBase();
                                params.showDate = true;
                            }

                            DocumentSigningWorker documentSigningWorker = new DocumentSigningWorker(viewer, params);
                            // The worker is handed to a progress dialog that starts it. Any
                            // exception raised before this point is reported as a signing error.
                            new TaskProgressDialog(viewer.getViewerFrame(), documentSigningWorker).start();
                        } catch (Exception e) {
                            ErrorReporter.reportWithOption(e, viewer.getViewerFrame(), true,
                                    "digiSigner.dialog.signPdf.signError.msg", new String[]{});
                        }
                    }
                });
            } else if (source == cancelButton) {
                SwingUtilities.invokeLater(new CancelAction(this));
            } else if (reloadButtons.contains(source)) {
                // The reload and remove tasks receive the clicked button so they can find the
                // store it belongs to.
                SwingUtilities.invokeLater(new KeyStoreSelectTask(this, source));
            } else if (removeButtons.contains(source)) {
                SwingUtilities.invokeLater(new KeyStoreRemoveTask(this, source));
            } else if (source == restoreDefaultsButton) {
                SwingUtilities.invokeLater(new RestoreDefaultsTask(this));
            }
        } catch (Exception e) {
            ErrorReporter.reportWithOption(e, viewer.getViewerFrame(), true,
                    "digiSigner.dialog.error.exception.msg", new String[]{e.getMessage()});
        }
    }

    /**
     * Previously saved options fill the new dialog. In pro mode, certification is disabled when
     * the document already has any certification level other than NOT_CERTIFIED.
     */
    public final void showDialog() {
        try {
            List signers = loadKeyStores();
            SignatureOptionsHolder optionsHolder = SignatureOptionsHolder.getInstance();
            SignatureOptions options = optionsHolder.getOptions();

            dialog = new SignPdfDialog(viewer.getViewerFrame(), this, signers, options);
            if (settings.isProMode()) {
                CertificationLevelEnum certificationLevel = viewer.getSignedDocument().getCertificationLevel();
                if (certificationLevel != CertificationLevelEnum.NOT_CERTIFIED) {
                    dialog.disableCertification();
                }
            }
            dialog.setVisible(true);
        } catch (Exception e) {
            ErrorReporter.reportWithOption(e, viewer.getViewerFrame(), true,
                    "digiSigner.dialog.signPdf.showSignPdfDialogError.msg", new String[]{});
        }
    }

    /**
     * Returns one SignerGroup per registered store, in registry iteration order.
     */
    private List loadKeyStores() {
        KeyStoreRegistry registry = KeyStoreRegistry.getInstance();
        List signers = new ArrayList();
        Iterator i = registry.getKeyStores().iterator();

        while (i.hasNext()) {
            UserKeyStore keyStore = (UserKeyStore) i.next();
            List list = null;

            try {
                list = keyStore.loadEntries();
            } catch (Exception e) {
                ErrorReporter.reportWithOption(e, viewer.getViewerFrame(), true,
                        "digiSigner.dialog.signPdf.loadKeyStoreError.msg",
                        new String[]{keyStore.getDisplayName()});
            }

            // A store that failed to load is still added, with a null entry list, so it stays
            // listed and can be reloaded or removed.
            SignerGroup signerGroup = new SignerGroup(keyStore, list);
            signers.add(signerGroup);
        }

        return signers;
    }

    public final void setCertificateGroup(ButtonGroup g) {
        certificateGroup = g;
    }

    public final void setAddKeyStoreButton(JButton b) {
        addKeyStoreButton = b;
        // Each setter both stores the button and registers this controller as its listener. This
        // is what makes the identity checks in actionPerformed work.
        b.addActionListener(this);
    }

    public final void setSignButton(JButton b) {
        signButton = b;
        b.addActionListener(this);
    }

    public final void setCancelButton(JButton b) {
        cancelButton = b;
        b.addActionListener(this);
    }

    public final void setRestoreDefaultsButton(JButton b) {
        restoreDefaultsButton = b;
        restoreDefaultsButton.addActionListener(this);
    }

    /**
     * Escape and Enter act anywhere in the focused window, and closing the window goes through
     * CancelAction.
     */
    public final void bindDialog(SignPdfDialog d) {
        dialog = d;
        JRootPane rp = d.getRootPane();

        rp.registerKeyboardAction(new CancelAction(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        rp.registerKeyboardAction(new ConfirmAction(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The same CancelAction class handles the Escape key and the window listener, so closing
        // the window and pressing Escape take the same path.
        d.addWindowListener(new CancelAction(this));
    }

    /**
     * Joins the table's radio buttons to the shared group and wires its optional reload and remove
     * buttons. Enter and double-click are routed through actionPerformed as if the sign button
     * were pressed, so the same checks run.
     */
    public final void registerKeyStoreView(CertificateTable certificateTable) {
        Iterator i = certificateTable.getRadioButtons().iterator();
        for (; i.hasNext();) {
            CertificateRadioButton b = (CertificateRadioButton) i.next();
            certificateGroup.add(b);
        }

        CertificationButton b = certificateTable.getReloadButton();
        if (b != null) {
            reloadButtons.add(b);
            b.addActionListener(this);
        }

        CertificationButton be = certificateTable.getRemoveButton();
        if (be != null) {
            removeButtons.add(be);
            be.addActionListener(this);
        }

        certificateTable.setKeyListener(new KeyAdapter() {
            @Override
            public final void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionPerformed(new ActionEvent(signButton, ActionEvent.ACTION_PERFORMED, null));
                    // Consuming the event stops it from reaching key bindings that Swing processes
                    // after key listeners. It is therefore not handled a second time.
                    e.consume();
                }
            }
        });

        certificateTable.setMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    actionPerformed(new ActionEvent(signButton, ActionEvent.ACTION_PERFORMED, null));
                }
            }
        });
    }

    /**
     * Reverses registerKeyStoreView. Call it before a table is discarded, so its buttons leave the
     * group and no longer send events to this controller.
     */
    public final void unregisterKeyStoreView(CertificateTable certificateTable) {
        for (Iterator i = certificateTable.getRadioButtons().iterator(); i.hasNext();) {
            CertificateRadioButton b = (CertificateRadioButton) i.next();
            certificateGroup.remove(b);
        }

        CertificationButton cb = certificateTable.getReloadButton();
        if (cb != null) {
            reloadButtons.remove(cb);
            cb.removeActionListener(this);
        }

        CertificationButton cbe = certificateTable.getRemoveButton();
        if (cbe != null) {
            removeButtons.remove(cbe);
            cbe.removeActionListener(this);
        }

        certificateTable.clearKeyListener();
        certificateTable.clearMouseListener();
    }

    public final FieldDisplayMode getMode() {
        return mode;
    }

    public final SignPdfDialog getDialog() {
        return dialog;
    }

    public final SignatureViewerController getViewer() {
        return viewer;
    }

    /**
     * Both getters create their object lazily, on first use, and then return the same instance for
     * the lifetime of the controller.
     */
    public final AppearanceActions getAppearanceActions() {
        if (appearanceActions == null) {
            appearanceActions = new AppearanceActions(this);
        }
        return appearanceActions;
    }

    public final AppContext getAppContext() {
        if (appContext == null) {
            appContext = new AppContext(this);
        }
        return appContext;
    }

    /**
     * Compares each button's model with the group's selected model. Returns null when the group is
     * empty or nothing is selected. Every element is cast to CertificateRadioButton.
     */
    static CertificateRadioButton getSelectedCertificate(ButtonGroup group) {
        Enumeration e = group.getElements();

        do {
            if (!e.hasMoreElements()) {
                return null;
            }
            CertificateRadioButton certificateRadioButton = (CertificateRadioButton) e.nextElement();
            if (certificateRadioButton.getModel() == group.getSelection()) {
                return certificateRadioButton;
            }
        } while (true);
    }

    static void reloadCertificates(SignPdfController controller, CertificationButton cb) {
        UserKeyStore signer = cb.getSigner();

        List list = null;
        try {
            // reset runs before loadEntries so the store reads its entries again instead of
            // reusing earlier state. The finally block updates the dialog even after a failure,
            // passing a null list.
            signer.reset();
            list = signer.loadEntries();
        } catch (Exception e) {
            ErrorReporter.reportWithOption(e, controller.viewer.getViewerFrame(), true,
                    "digiSigner.dialog.signPdf.loadKeyStoreError.msg",
                    new String[]{signer.getDisplayName()});
        } finally {
            controller.dialog.updateSignature(signer, list);
            controller.viewer.clearSignatureView();
        }
    }

    static void removeKeyStore(SignPdfController controller, CertificationButton cb) {
        String title = Messages.getString("digiSigner.dialog.removeKeyStore.title");
        String message = Messages.getString("digiSigner.dialog.removeKeyStore.confirmation.msg");
        // Anything other than YES, including closing the confirm box, leaves the store in place.
        int r = JOptionPane.showConfirmDialog(controller.viewer.getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
        if (r != JOptionPane.YES_OPTION) {
            return;
        }

        UserKeyStore signer = cb.getSigner();
        try {
            KeyStoreRegistry registry = KeyStoreRegistry.getInstance();
            registry.remove(signer);
        } catch (Exception e) {
            // A registry failure is only logged. The store is still removed from the dialog and
            // the signature view is cleared.
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            controller.dialog.removeSignature(signer);
            controller.viewer.clearSignatureView();
        }
    }

    static void restoreDefaults(SignPdfController controller) {
        String title = Messages.getString("digiSigner.dialog.restoreDefaults.title");
        String message = Messages.getString("digiSigner.dialog.restoreDefaults.confirmation.msg");
        int r = JOptionPane.showConfirmDialog(controller.viewer.getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
        if (r != JOptionPane.YES_OPTION) {
            return;
        }

        SignatureOptionsHolder optionsHolder = SignatureOptionsHolder.getInstance();
        // Fresh default options are applied to the dialog and then saved. pack runs again because
        // the dialog's size can change with the new settings.
        SignatureOptions options = optionsHolder.createOptions();
        controller.dialog.setSettings(options);
        controller.dialog.pack();

        optionsHolder.setOptions(options);
    }
}
