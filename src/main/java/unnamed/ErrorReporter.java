package unnamed;

import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs occurred exceptions and shows an error message, optionally together
 * with a report URI that holds the exception data.
 */
public class ErrorReporter {

    /**
     * Named after Class.toString(), so the logger name carries a "class " prefix.
     */
    private static final Logger logger = Logger.getLogger(ErrorReporter.class.toString());

    /**
     * Sends default report.
     *
     * @param t thrown instance.
     * @param parent parent window; not used, the message is shown without a
     * parent.
     * @param messageKey message string to print.
     * @param messageArgs message arguments to render.
     */
    public static void report(Throwable t, Window parent, String messageKey, String... messageArgs) {
        // The parent argument is dropped, and no report button is shown.
        reportWithOption(t, null, false, messageKey, messageArgs);
    }

    /**
     * Sends the report, allowing option of showing the report button.
     *
     * @param t thrown instance.
     * @param parent parent window of the message.
     * @param sendMessage true to show send message button, false hides it.
     * @param messageKey message body.
     * @param messageArgs arguments for message body.
     */
    public static void reportWithOption(Throwable t, Window parent, boolean sendMessage, String messageKey, String... messageArgs) {

        // log the error
        logger.log(Level.SEVERE, t.getMessage(), t);

        // Format report message
        URI report = null;
        if (sendMessage) {
            // Can be null if the URI could not be built. The message is then still shown without a
            // report.
            report = buildReportUri(t, messageKey, messageArgs);
        }

        // show the error message
        Messages.showMessage(parent, report, "digiSigner.dialog.error.title", messageKey, messageArgs);
    }

    /**
     * Builds the report URI from the application version, system properties,
     * the message and the stack trace of the innermost cause.
     */
    private static URI buildReportUri(Throwable t, String messageKey, String... messageArgs) {
        URI report = null;
        try {

            // unwrap exception
            Throwable e = t;
            // Only the innermost cause's stack trace is reported; outer wrappers are dropped.
            while (e.getCause() != null) {
                e = e.getCause();
            }
            StringBuffer buffer = new StringBuffer();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();
            // build message
            String message = Messages.format(messageKey, messageArgs);

            // report app version and system properties along with error message
            String appVersion = "digisigner.version = ";
            StringBuilder appVer = new StringBuilder(ApplicationSettings.getVersion());
            // Suffix letters encode the mode. p means pro, and it is followed by l for licensed, e
            // for evaluation, or d otherwise. Example: a version plus "pl".
            if (ApplicationSettings.getInstance().isProMode()) {
                appVer.append("p");
                if (LicenseManager.getInstance().isLicensed()) {
                    appVer.append("l");
                } else if (LicenseManager.getInstance().isInEvaluation()) {
                    appVer.append("e");
                } else {
                    appVer.append("d");
                }
            }
            buffer.append(appVersion + appVer.toString() + "\n");
            buffer.append("java.version = " + System.getProperty("java.version") + "\n");
            buffer.append("os.name = " + System.getProperty("os.name") + "\n");
            buffer.append("os.arch = " + System.getProperty("os.arch") + "\n");
            buffer.append("\n");
            // app message
            buffer.append(message + "\n");
            buffer.append("\n");
            // stack trace
            buffer.append(stackTrace);

            // Encodes with the platform default charset. An unknown charset name is caught below,
            // and the report is then omitted.
            String enc = System.getProperty("file.encoding");
            // encode it...
            String bugRepString = URLEncoder.encode(buffer.toString(), enc);
            // encode spaces as %20
            bugRepString = bugRepString.replace("+", "%20");
            bugRepString = Messages.format("digiSigner.dialog.message.sendReport.url", bugRepString);
            // crop the URL to at most 2000 characters
            bugRepString = bugRepString.substring(0, Math.min(bugRepString.length(), 2000));

            // drop an escape sequence that was cut off by cropping
            if (bugRepString.charAt(bugRepString.length() - 1) == '%') {
                bugRepString = bugRepString.substring(0, bugRepString.length() - 1);
            } else if (bugRepString.charAt(bugRepString.length() - 2) == '%') {
                bugRepString = bugRepString.substring(0, bugRepString.length() - 2);
            }
            // If the URI is still rejected, the exception is logged and null is returned.
            report = new URI(bugRepString);

        } catch (URISyntaxException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (UnsupportedEncodingException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return report;
    }
}
