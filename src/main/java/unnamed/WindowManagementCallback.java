package unnamed;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.util.PropertiesManager;
import org.icepdf.ri.viewer.WindowManager;

/**
 * Custom implementation of ICEpdf's WindowManager that shows the evaluation prompt when new windows are opened and
 * saves the application settings on quit.
 */
public final class WindowManagementCallback extends WindowManager {

    private boolean signPrompted;
    private LicenseManager licenseManager;
    private ApplicationSettings applicationSettings;

    /**
     * signPrompted starts false, so the first window opened in pro mode without a license shows
     * the prompt.
     */
    public WindowManagementCallback(PropertiesManager properties, ResourceBundle messageBundle) {
        super(properties, messageBundle);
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
        super.newWindow(location);
        showSignerPrompt();
    }

    /**
     * Opens a new window and then shows the evaluation prompt if needed.
     *
     * @param url URL of the document to open
     */
    @Override
    public final void newWindow(URL url) {
        super.newWindow(url);
        showSignerPrompt();
    }

    @Override
    public final void quit(SwingController controller, JFrame frame, Properties properties) {
        // just before super handles shutdown of the JVM make sure that our settings are saved.
        ApplicationSettings.getInstance().save();
        super.quit(controller, frame, properties);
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
