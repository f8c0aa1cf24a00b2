/*
 * Extends the base viewer menus with signer items whose actions come from the EmailMenuController
 * behind viewerController. In pro mode with JDIC available, the file menu gains a Ctrl+E email
 * attachment item. Pro mode also adds a licence menu to the bar; outside pro mode the help menu
 * offers an upgrade item instead. Each item comes from makeMenuItem, is bound to a controller
 * listener when both exist, then added.
 */
package unnamed;

import java.awt.event.InputEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.icepdf.ri.common.SwingController;

public final class DigiSignerMenuBuilder
	extends BaseMenuBuilder {
    public DigiSignerMenuBuilder(SwingController controller, int documentViewMode, int documentViewFitMode) {
        super(controller, documentViewMode, documentViewFitMode);
    }

    public final JMenu buildFileMenu() {
    	JMenu m = super.buildFileMenu();
    	ApplicationSettings settings = ApplicationSettings.getInstance();
    	if (settings.isProMode() && JdicMail.isJdicAvailable()) {
    		int count = m.getMenuComponentCount();
	    	// Removing index count-1 first makes count-2 the last index, so these calls drop the
	    	// final two components. The separator and exit item appended below restore them after
	    	// the email item; on macOS neither step runs.
	    	if (!isMacOs) {
	    		m.remove(count - 1);
		    	m.remove(count - 2);
	    	}
	    	m.addSeparator();
            JMenuItem item;
	    	item = makeMenuItem(messageBundle.getString("digiSigner.menu.attachToEmail.label"),
	    		KeyStroke.getKeyStroke('E', InputEvent.CTRL_MASK, false));
	    	// The cast requires viewerController to be an EmailMenuController; binding is skipped
	    	// when either value is null.
	    	if (viewerController != null && item != null) {
	    		((EmailMenuController)viewerController).bindOpenMailItem(item);
	    	}
	    	addToMenu(m, item);
	    	if (!isMacOs) {
	    		m.addSeparator();
	    		addToMenu(m, buildExitMenuItem());
	    	}
    	}
    	return m;
    }

    public final JMenuBar buildCompleteMenuBar() {
        JMenuBar mb = super.buildCompleteMenuBar();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        if (settings.isProMode()) {
	        JMenu m;
	        JMenuItem item;
	        m = new JMenu(messageBundle.getString("digiSigner.menu.license.label"));
	        item = makeMenuItem(messageBundle.getString("digiSigner.menu.license.enterLicense.label"), null);
	    	if (viewerController != null && item != null) {
	    		((EmailMenuController)viewerController).bindEnterLicenseItem(item);
	    	}
	    	addToMenu(m, item);
	        item = makeMenuItem(messageBundle.getString("digiSigner.menu.license.buyLicense.label"), null);
	    	if (viewerController != null && item != null) {
	    		((EmailMenuController)viewerController).bindBuyLicenseItem(item);
	    	}
	    	addToMenu(m, item);
	    	// Container.add with an index throws IllegalArgumentException unless the bar already
	    	// holds at least four menus; the licence menu lands in fifth place.
	    	mb.add(m, 4);
        }
        return mb;
    }

    public final JMenu buildHelpMenu() {
        JMenu m;
        JMenuItem item;
        
        m = new JMenu(messageBundle.getString("viewer.menu.help.label")); // $NON-NLS-1$
        // The mnemonic is the first character of the bundle string, so that string must not be
        // empty.
        m.setMnemonic((messageBundle.getString("viewer.menu.help.mnemonic")).charAt(0)); // $NON-NLS-1$
        
        item = makeMenuItem(messageBundle.getString("digiSigner.menu.help.tutorial.label"), null);
		if (viewerController != null && item != null) {
			((EmailMenuController)viewerController).bindTutorialItem(item);
		}
        addToMenu(m, item);
        
        item = makeMenuItem(messageBundle.getString("digiSigner.menu.help.downloads.label"), null);
		if (viewerController != null && item != null) {
			((EmailMenuController)viewerController).bindDownloadsItem(item);
		}
        addToMenu(m, item);
        
        item = makeMenuItem(messageBundle.getString("digiSigner.menu.help.feedback.label"), null);
		if (viewerController != null && item != null) {
			((EmailMenuController)viewerController).bindFeedbackItem(item);
		}
        addToMenu(m, item);
        
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // The upgrade item appears only outside pro mode, the reverse of the licence menu in
        // buildCompleteMenuBar.
        if (!settings.isProMode()) {
	        item = makeMenuItem(messageBundle.getString("digiSigner.menu.help.upgradeToPro.label"), null);
			if (viewerController != null && item != null) {
				((EmailMenuController)viewerController).bindUpgradeToProItem(item);
			}
	        addToMenu(m, item);
        }
        
        addToMenu(m, buildAboutMenuItem());
        return m;
    }
}
