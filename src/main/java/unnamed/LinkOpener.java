package unnamed;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Opens mail and web links with the system's default applications.
 */
public class LinkOpener {

    /**
     * Opens the mail client with to field set to the specified email address.
     *
     * @param mailTo email address that will fill to field.
     */
    public static void mailTo(String mailTo) {
        // Any failure, including a malformed URI or an unsupported Desktop, is silently ignored.
        try {
            // open default mail client
            Desktop d = Desktop.getDesktop();
            d.mail(new URI(mailTo));
        } catch (Exception e) {
            // cannot open mail client
        }
    }

    public static void mailTo(URI mailTo) {
        try {
            // open default mail client
            Desktop d = Desktop.getDesktop();
            d.mail(mailTo);
        } catch (Exception e) {
            // cannot open mail client
        }
    }

    /**
     * Open the default browser with the specified webpage.
     *
     * @param url url to open in browser.
     */
    public static void browse(String url) {
        try {
            // open default webbrowser
            Desktop d = Desktop.getDesktop();
            // Failures here are silently ignored, with no feedback to the user.
            d.browse(new URI(url));
        } catch (Exception e) {
            // cannot open browser
        }
    }

    public static void openBuyLicensePage() {
        String issuerUrl = Messages.getString("digiSigner.dialog.licenseData.buyLicense.url");
        String title = Messages.getString("digiSigner.dialog.licenseData.specifyLicense.title");
        String message = Messages.getString("digiSigner.dialog.licenseData.followUrlToBuyLicense.msg");
        try {
            // open default webbrowser
            Desktop d = Desktop.getDesktop();
            // If the browser cannot be opened, the URL is shown in a read-only field so it can
            // still be copied.
            d.browse(new URI(issuerUrl));
        } catch (Exception e) {
            JLabel checkMessage = new JLabel(message);
            // A JTextField is used rather than a label because its text can be selected.
            JTextField url = new JTextField(issuerUrl);
            url.setEditable(false);
            url.setForeground(Color.BLUE);
            JOptionPane.showMessageDialog(null, new Object[]{checkMessage, url},
                    title, JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
