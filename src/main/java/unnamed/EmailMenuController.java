/*
 * Connects menu items to action listeners that each receive this controller, and keeps the
 * open-mail item's enabled state in step with whether a signed document is loaded.
 */
package unnamed;

import java.util.ResourceBundle;

import javax.swing.JMenuItem;

public final class EmailMenuController extends SignatureViewerController {

    LicenseManager licenseManager = LicenseManager.getInstance();
    /**
     * Kept only so reflectStateInComponents can toggle it; stays null until bindOpenMailItem runs.
     */
    private JMenuItem emailMenuItem;

    /**
     * Constructor.
     */
    public EmailMenuController() {

    }

    /**
     * Constructor.
     * @param resource Properties file 'bundle'.
     */
    public EmailMenuController(final ResourceBundle resource) {
        super(resource);
    }

    /**
     * Binds the menu item that opens the document in the mail client.
     * @param jMenuItem Menu item with the action.
     */
    public void bindOpenMailItem(final JMenuItem jMenuItem) {
        this.emailMenuItem = jMenuItem;
        jMenuItem.addActionListener(new OpenMailListener(this));
    }

    public void bindEnterLicenseItem(final JMenuItem jMenuItem) {
        // Each bind method attaches a new listener on every call, so binding the same item twice
        // makes it fire twice.
        jMenuItem.addActionListener(new SpecifyLicenseListener(this));
    }

    public void bindBuyLicenseItem(final JMenuItem jMenuItem) {
        jMenuItem.addActionListener(new AboutListener(this));
    }

    public void bindTutorialItem(final JMenuItem jMenuItem) {
        jMenuItem.addActionListener(new TutorialUrlListener(this));
    }

    public void bindFeedbackItem(final JMenuItem jMenuItem) {
        jMenuItem.addActionListener(new FeedbackUrlListener(this));
    }

    public void bindDownloadsItem(final JMenuItem jMenuItem) {
        jMenuItem.addActionListener(new DownloadsUrlListener(this));
    }

    public void bindUpgradeToProItem(final JMenuItem jMenuItem) {
        jMenuItem.addActionListener(new UpgradeToProListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reflectStateInComponents() {
        super.reflectStateInComponents();
        // The parent refresh runs first; the mail item is then enabled only while
        // getSignedDocument returns a document, and the null check skips it when bindOpenMailItem
        // was never called.
        final boolean documentLoaded = this.getSignedDocument() != null;
        if (this.emailMenuItem != null) {
            this.emailMenuItem.setEnabled(documentLoaded);
        }
    }
}
