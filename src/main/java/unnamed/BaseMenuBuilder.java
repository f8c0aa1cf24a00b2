/*
 * Customises ICEpdf's SwingViewBuilder for a signing viewer: each overridden build method lets the
 * parent build its component first, then trims or extends the result. Removals by index (complete
 * toolbar slot 6, tool toolbar slot 2, menu bar slot 1, utility tab 2) depend on the parent's
 * component order. The added sign, advanced-sign and validate controls are handed to the
 * controller through setters so it can act on them. Those setters and the signatures tab cast
 * viewerController to SignatureViewerController, so the builder needs a controller of that type.
 */
package unnamed;

import com.digisigner.gui.common.digi.DigiMacOsEventHandler;
import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.images.Images;
import org.icepdf.ri.util.PropertiesManager;

/**
 * This class builds the various UI elements from which the signing viewer is constructed.
 */
public class BaseMenuBuilder extends SwingViewBuilder {
    /**
     * All five constructors only pass their arguments on to SwingViewBuilder.
     */
    public BaseMenuBuilder(SwingController controller) {
        super(controller);
    }

    public BaseMenuBuilder(SwingController controller, PropertiesManager properties) {
        super(controller, properties);
    }

    public BaseMenuBuilder(SwingController controller, int mode, int view) {
        super(controller, mode, view);
    }

    /**
     * Same as the last constructor, but with a null PropertiesManager passed to the parent.
     */
    public BaseMenuBuilder(SwingController controller, Font messageFont, boolean inputHelper,
                           int mode, float[] zoomLevels, int minScaleDivisor, int zoomPrecision) {
        super(controller, null, messageFont, inputHelper, mode, zoomLevels, minScaleDivisor, zoomPrecision);
    }

    public BaseMenuBuilder(SwingController controller, PropertiesManager manager,
                           Font messageFont, boolean inputHelper, int mode, float[] zoomLevels,
                           int minScaleDivisor, int zoomPrecision) {
        super(controller, manager, messageFont, inputHelper, mode, zoomLevels, minScaleDivisor, zoomPrecision);
    }

    /**
     * Sets the application icon on the viewer frame and disables the default close operation.
     *
     * @return newly set up JFrame.
     */
    @Override
    public JFrame buildViewerFrame() {
        // The parent builds and lays out the frame; only the icon, the close policy and the macOS
        // hook are applied on top of it.
        JFrame vFrame = super.buildViewerFrame();
        vFrame.setIconImage(new ImageIcon(DigiImages.get("pen.png")).getImage());

        // we handle window closes ourselves
        vFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // isMacOs is inherited from the parent; each call to this method on macOS creates and
        // registers a new event handler.
        if (isMacOs) {
            registerMacOsEventListeners();
        }

        return vFrame;
    }

    @Override
    public JLabel buildNumberOfPagesLabel() {
        JLabel pageCount = super.buildNumberOfPagesLabel();
        // Adds only a 5-pixel left inset to the parent's label; top, bottom and right stay 0.
        pageCount.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        return pageCount;
    }

    @Override
    public JMenuItem buildSearchMenuItem() {
        String menuNameKey = "viewer.menu.document.search.label";
        // Built without an icon and bound to Ctrl+F; registering it with the controller lets the
        // controller handle its action, and the null checks let the builder run without a
        // controller.
        JMenuItem searchMenuItem = makeMenuItem(messageBundle.getString(menuNameKey),
                        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        if (viewerController != null && searchMenuItem != null) {
            viewerController.setSearchMenuItem(searchMenuItem);
        }
        return searchMenuItem;
    }

    /**
     * Builds the save-as toolbar button with the signer's own labels.
     *
     * @return JButton for saving as with correct string resource id
     */
    @Override
    public JButton buildSaveAsFileButton() {
        String labelKey = "digiSigner.toolbar.saveAs.label";
        String tooltipKey = "digiSigner.toolbar.saveAs.tooltip";
        String iconName = "save";

        // Label and tooltip come from messageBundle under the signer's own keys; the parent
        // resolves the "save" icon at large size and applies buttonFont.
        JButton saveAsFileButton = makeToolbarButton(messageBundle.getString(labelKey),
                messageBundle.getString(tooltipKey), iconName, Images.SIZE_LARGE, buttonFont);
        if (viewerController != null && saveAsFileButton != null) {
            viewerController.setSaveAsFileButton(saveAsFileButton);
        }
        return saveAsFileButton;
    }

    @Override
    public JMenuItem buildSaveAsFileMenuItem() {
        String menuNameKey = "digiSigner.menu.saveCopy.label";
        String icon = "save";

        // The false argument makes Ctrl+S fire on key press rather than on release; the item is
        // registered as the controller's save-as item.
        JMenuItem saveAsMenuItem = makeMenuItem(messageBundle.getString(menuNameKey), icon, Images.SIZE_MEDIUM,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));

        if (viewerController != null && saveAsMenuItem != null) {
            viewerController.setSaveAsFileMenuItem(saveAsMenuItem);
        }
        return saveAsMenuItem;
    }

    @Override
    public JToolBar buildCompleteToolBar(boolean addBrandingComponent) {
        JToolBar toolbar = super.buildCompleteToolBar(addBrandingComponent);
        // Drops the component at index 6 of the parent's toolbar; if the parent's toolbar order
        // changes, this index must change with it.
        toolbar.remove(6);

        // Signature Toolbar
        final JToolBar signToolbar = new JToolBar();
        // The sign toolbar gets the parent's common toolbar setup before any button is added, so
        // it matches the other tool groups.
        commonToolBarSetup(signToolbar, false);

        // standard sign button
        JToggleButton signButton = createSignToggleButton(
                Messages.getString("digiSigner.toolbar.tool.sign.standard.label"),
                Messages.getString("digiSigner.toolbar.tool.sign.standard.tooltip"),
                "signature");

        // Each of the three buttons is registered with the controller before it is added; the cast
        // throws unless the controller is a SignatureViewerController.
        if (viewerController != null && signButton != null) {
            ((SignatureViewerController) viewerController).setSignToggleButton(signButton);
        }
        addToToolBar(signToolbar, signButton);


        // advanced sign button
        JToggleButton signToolButton = createSignToggleButton(
                Messages.getString("digiSigner.toolbar.tool.sign.advanced.label"),
                Messages.getString("digiSigner.toolbar.tool.sign.advanced.tooltip"),
                "visible_signature");

        if (viewerController != null && signToolButton != null) {
            ((SignatureViewerController) viewerController).setSignToolToggleButton(signToolButton);
        }
        addToToolBar(signToolbar, signToolButton);

        JToggleButton validateSignatureButton = createSignToggleButton(
                Messages.getString("digiSigner.toolbar.tool.sign.validate.label"),
                Messages.getString("digiSigner.toolbar.tool.sign.validate.tooltip"),
                "validate_all_signatures");

        if (viewerController != null && validateSignatureButton != null) {
            ((SignatureViewerController) viewerController).setValidateToggleButton(validateSignatureButton);
        }
        addToToolBar(signToolbar, validateSignatureButton);

        // Finally, add the sign toolbar to the complete toolbar.
        addToToolBar(toolbar, signToolbar);

        return toolbar;
    }

    @Override
    public JToolBar buildToolToolBar() {
        JToolBar toolBar = super.buildToolToolBar();
        // Removes index 2 of the parent's tool toolbar, relying on the parent's component order
        // like the other index removals.
        toolBar.remove(2);
        return toolBar;
    }

    private static JToggleButton createSignToggleButton(String label, String tooltip, String iconName) {
        // ToolbarToggleButton swaps between etched and lowered borders on selection and fixes the
        // height at 24 pixels, so the sign buttons line up. The icon file is iconName plus ".png":
        // for example, "signature" gives "signature.png". The 4-pixel gap separates the icon from
        // the label.
        JToggleButton button = new ToolbarToggleButton(label);
        button.setToolTipText(tooltip);
        button.setIcon(new ImageIcon(DigiImages.get(iconName + ".png")));
        button.setIconTextGap(4);
        return button;
    }

    @Override
    public JMenuBar buildCompleteMenuBar() {
        JMenuBar menuBar = super.buildCompleteMenuBar();
        // Index 1 is removed first, so the later insert at 3 counts positions in the shortened
        // bar: menus A,B,C,D,E become A,C,D, then the signature menu, then E.
        menuBar.remove(1);


        // Signatures Menu
        JMenu digiMenu = new JMenu(messageBundle.getString(
                "digiSigner.menu.signature.label"));
        // The mnemonic is the first character of the bundle string.
        digiMenu.setMnemonic(messageBundle.getString(
                "digiSigner.menu.signature.mnemonic").charAt(0));

        // register standard sign menu item
        JMenuItem signMenuItem = makeMenuItem(messageBundle.getString(
                "digiSigner.menu.signature.standardSignature.label"),
                KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
        signMenuItem.setIcon(new ImageIcon(DigiImages.get("signature.png")));
        if (viewerController != null && signMenuItem != null) {
            ((SignatureViewerController) viewerController).setSignMenuItem(signMenuItem);
        }
        addToMenu(digiMenu, signMenuItem);


        // register advanced sign menu item
        JMenuItem signToolMenuItem = makeMenuItem(messageBundle.getString(
                "digiSigner.menu.signature.advancedSignature.label"),
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        signToolMenuItem.setIcon(new ImageIcon(DigiImages.get("visible_signature.png")));
        if (viewerController != null && signToolMenuItem != null) {
            ((SignatureViewerController) viewerController).setSignToolMenuItem(signToolMenuItem);
        }
        addToMenu(digiMenu, signToolMenuItem);

        // register validate signatures menu item
        JMenuItem validateAllMenuItem = makeMenuItem(messageBundle.getString(
                "digiSigner.menu.signature.validateSignatures.label"),
                KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
        validateAllMenuItem.setIcon(new ImageIcon(DigiImages.get("validate_all_signatures.png")));
        if (viewerController != null && validateAllMenuItem != null) {
            ((SignatureViewerController) viewerController).setValidateMenuItem(validateAllMenuItem);
        }
        addToMenu(digiMenu, validateAllMenuItem);

        // insert the signature menu at index 3
        menuBar.add(digiMenu, 3);

        return menuBar;
    }

    /**
     * Builds a help menu that only contains the about menu item.
     */
    @Override
    public JMenu buildHelpMenu() {
        // Replaces the parent's help menu instead of trimming it, so the parent's about item is
        // the only entry kept.
        JMenu helpMenu = new JMenu(messageBundle.getString("viewer.menu.help.label"));
        helpMenu.setMnemonic(
                messageBundle.getString("viewer.menu.help.mnemonic").charAt(0));
        addToMenu(helpMenu, buildAboutMenuItem());
        return helpMenu;
    }

    /**
     * Registers for Mac OS event handling.
     */
    protected void registerMacOsEventListeners() {
        // The handler is built around the viewer controller and registered at once; nothing keeps
        // a reference to it here.
        DigiMacOsEventHandler eventHandler = new DigiMacOsEventHandler(viewerController);
        eventHandler.registerMacOsEventListeners();
    }

    /**
     * Removes the third tab of the utility pane and adds the signatures tab.
     *
     * @return the utility tabbed pane.
     */
    @Override
    public JTabbedPane buildUtilityTabbedPane() {
        JTabbedPane utilityTabbedPane = super.buildUtilityTabbedPane();
        // Index 2 is removed before the signatures tab is appended, so the new tab ends up last. A
        // non-null SignatureViewerController is required for the cast and the getCertificateController
        // call.
        utilityTabbedPane.remove(2);

        // Add signatures panel to the utility pane.
        utilityTabbedPane.add(
                messageBundle.getString("digiSigner.utilityPane.signatures.tab.title"),
                new SignaturePanel(((SignatureViewerController) viewerController).getCertificateController()));
        return utilityTabbedPane;
    }

}
