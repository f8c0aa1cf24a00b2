package unnamed;

import java.awt.Frame;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.ViewModel;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.util.PropertiesManager;

/**
 * Window management of the signing viewer: builds the viewer windows, shows the evaluation prompt when new windows
 * are opened and saves the application settings on quit.
 */
public final class WindowManagementCallback implements org.icepdf.ri.common.WindowManagementCallback {

    private boolean signPrompted;
    private LicenseManager licenseManager;
    private ApplicationSettings applicationSettings;
    private PropertiesManager properties;
    private ResourceBundle messageBundle;
    private List controllers = new ArrayList();

    /**
     * signPrompted starts false, so the first window opened in pro mode without a license shows
     * the prompt.
     */
    public WindowManagementCallback(PropertiesManager properties, ResourceBundle messageBundle) {
        this.properties = properties;
        this.messageBundle = messageBundle;
        this.signPrompted = false;
        this.licenseManager = LicenseManager.getInstance();
        this.applicationSettings = ApplicationSettings.getInstance();
    }

    /**
     * Returns a copy, so callers can change the list without touching the managed controllers. It
     * reflects the windows open at the time of the call.
     */
    public final List getControllers() {
        return new ArrayList(controllers);
    }

    /**
     * Returns the file name of each window's document, followed by the index of the given viewer if it is one of the
     * managed controllers.
     *
     * @param viewerController active viewer.
     * @return List of document origin file names.
     */
    @Override
    public final List getWindowDocumentOriginList(SwingController viewerController) {

        // The result holds one file name per controller, or null when a window has no document.
        // The index of viewerController follows only if it was found. For example, three windows
        // with viewerController second give [a, b, c, 1].
        Integer currentActiveCanvasIndex = null;
        int numberOfControllers = controllers.size();
        List<Object> containerNameList = new ArrayList<Object>(numberOfControllers + 1);
        SwingController currentController;
        DocumentInfo documentInfo;

        for (int i = 0; i < numberOfControllers; i++) {
            String documentPathInfo = null;
            currentController = (SwingController) controllers.get(i);
            if (viewerController == currentController) {
                currentActiveCanvasIndex = Integer.valueOf(i);
            }
            // Each controller's document must be a DocumentInfo, otherwise the cast throws.
            documentInfo = (DocumentInfo) currentController.getDocument();
            if (documentInfo != null) {
                documentPathInfo = documentInfo.getFileName();
            }
            // add the info to the list for a gui list build.
            containerNameList.add(documentPathInfo);
        }

        // append the current index, only if the given viewer was found.
        if (currentActiveCanvasIndex != null)
            containerNameList.add(currentActiveCanvasIndex);

        return containerNameList;
    }

    /**
     * Opens a new window and then shows the evaluation prompt if needed.
     *
     * @param location file location
     */
    @Override
    public final void newWindow(String location) {
        commonWindowCreation().openDocument(location);
        showSignerPrompt();
    }

    /**
     * Opens a new window and then shows the evaluation prompt if needed.
     *
     * @param url URL of the document to open
     */
    @Override
    public final void newWindow(URL url) {
        commonWindowCreation().openDocument(url);
        showSignerPrompt();
    }

    /**
     * Builds a viewer window with the signing menus, tool bars and callbacks, sized and placed as the last one was.
     */
    private SwingController commonWindowCreation() {
        EmailMenuController controller = new EmailMenuController(messageBundle);
        controller.setWindowManagementCallback(this);
        controller.setPropertiesManager(properties);
        controller.setDocumentViewController(new DocumentViewHost(controller));
        controller.getDocumentViewController().setAnnotationCallback(new SignatureAnnotationCallback(controller));
        controllers.add(controller);

        int viewType = properties.getInt("document.viewtype", DocumentViewControllerImpl.ONE_PAGE_VIEW);
        int pageFit = properties.getInt(PropertiesManager.PROPERTY_DEFAULT_PAGEFIT, DocumentViewController.PAGE_FIT_WINDOW_WIDTH);
        JFrame frame = new DigiSignerMenuBuilder(controller, viewType, pageFit).buildViewerFrame();
        if (frame != null) {
            // each further window is moved by 10 pixels
            int offset = 10 * (controllers.size() - 1);
            frame.setSize(properties.getInt("application.width", 800), properties.getInt("application.height", 600));
            frame.setLocation(properties.getInt("application.x", 1) + offset, properties.getInt("application.y", 1) + offset);
            frame.setVisible(true);
        }
        return controller;
    }

    /**
     * Disposing the last window quits.
     */
    public final void disposeWindow(SwingController controller, JFrame viewer, Properties properties) {
        if (controllers.size() <= 1) {
            quit(controller, viewer, properties);
            return;
        }
        if (controllers.remove(controller) && viewer != null) {
            viewer.setVisible(false);
            viewer.dispose();
        }
    }

    /**
     * Quit from a window still open goes through ExitTask, which closes every window and asks to save each unsaved
     * signed document; closing the last window (its controller is disposed by then) saves the settings and ends the
     * program.
     */
    @Override
    public final void quit(SwingController controller, JFrame frame, Properties properties) {
        if (controller.getWindowManagementCallback() != null) {
            new ExitTask((SignatureViewerController) controller).run();
            return;
        }
        // just before the JVM ends make sure that our settings are saved.
        ApplicationSettings.getInstance().save();
        if (frame != null) {
            Rectangle bounds = frame.getBounds();
            this.properties.setInt("application.x", bounds.x);
            this.properties.setInt("application.y", bounds.y);
            this.properties.setInt("application.width", bounds.width);
            this.properties.setInt("application.height", bounds.height);
        }
        if (properties != null) {
            this.properties.set(PropertiesManager.PROPERTY_DEFAULT_PAGEFIT, properties.getProperty(PropertiesManager.PROPERTY_DEFAULT_PAGEFIT));
            this.properties.set("document.viewtype", properties.getProperty("document.viewtype"));
        }
        this.properties.setDefaultFilePath(ViewModel.getDefaultFilePath());
        this.properties.saveAndEnd();
        for (Object c : controllers) {
            ((SwingController) c).dispose();
        }
        System.exit(0);
    }

    public final void minimiseAllWindows() {
        for (Object c : controllers) {
            JFrame frame = ((SwingController) c).getViewerFrame();
            if (frame != null) {
                frame.setState(Frame.ICONIFIED);
            }
        }
    }

    public final void bringAllWindowsToFront(SwingController frontMost) {
        for (Object c : controllers) {
            if (c != frontMost) {
                bringWindowToFront(controllers.indexOf(c));
            }
        }
        bringWindowToFront(controllers.indexOf(frontMost));
    }

    public final void bringWindowToFront(int index) {
        if (index >= 0 && index < controllers.size()) {
            JFrame frame = ((SwingController) controllers.get(index)).getViewerFrame();
            if (frame != null) {
                frame.setState(Frame.NORMAL);
                frame.toFront();
            }
        }
    }

    public final PropertiesManager getProperties() {
        return properties;
    }

    /**
     * Shows the evaluation dialog at most once per instance, and only in pro mode without a
     * license.
     */
    private void showSignerPrompt() {
        String productName = "SIGNER";

        if (!productName.equals("SIGNER")) {
            // job done
            return;
        }

        // only prompt in pro mode.
        if (!applicationSettings.isProMode()) {
            return;
        }

        // prompt at most once.
        if (this.signPrompted) {
            // user has already been prompted
            return;
        }

        // no need to update what is already purchased.
        if (licenseManager.isLicensed()) {
            return;
        }

        licenseManager.showEvaluationDialog();
        // The flag is set after the dialog call, so if showEvaluationDialog throws, the next new
        // window prompts again.
        this.signPrompted = true;
    }
}
