package unnamed;

import com.digisigner.gui.common.digi.OSEnum;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

/**
 * <p>Sends mail through the jdic library. isJdicAvailable() keeps track of
 * whether the jdic library can be used.</p>
 */
public final class JdicMail {

    /**
     * The logger is named after LinkOpener, not this class.
     */
    private static final Logger logger = Logger.getLogger(LinkOpener.class.toString());
    /**
     * Null means the check has not been done yet. After that it holds the cached result.
     */
    private static Boolean jdicAvailable = null;

    /**
     * Checks to see if the native JDIC library is available. The result is
     * cached after the first check.
     *
     * @return true, the native jdic library is available for use; otherwise,
     * false.
     */
    public static boolean isJdicAvailable() {
        if (jdicAvailable == null) {
            ApplicationSettings settings = ApplicationSettings.getInstance();
            OSEnum os = ApplicationSettings.getOperatingSystem();
            boolean is64bit = ApplicationSettings.is64Bit();
            // jdic is used only on 32-bit Windows
            if (OSEnum.WINDOWS.equals(os) && !is64bit) {
                try {
                    Class.forName("org.jdesktop.jdic.desktop.Desktop");
                    jdicAvailable = true;
                    return true;
                } catch (Throwable e) {
                    jdicAvailable = false;
                    logger.info("Failed to load jdic library");
                }
            } else {
                jdicAvailable = false;
            }
        }
        return jdicAvailable;
    }

    /**
     * Opens the mail client with a new message that has the given file
     * attached.
     *
     * @param attachmentFile attachment file to send.
     */
    public static void sendMail(String attachmentFile) {
        try {
            // Changing java.library.path has no effect by itself once the JVM has started, so it
            // needs the reset below.
            System.setProperty("java.library.path", "lib/windows/x86");

            // reset the cached library paths so the new path is used; Java 12 and later hide
            // ClassLoader's fields from reflection, and the mail stand-in needs no native library
            try {
                Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
                fieldSysPath.setAccessible(true);
                fieldSysPath.set(null, null);
            } catch (NoSuchFieldException e) {
                // nothing to reset
            }

            Message msg = new Message();
            List<String> attachments = new ArrayList<String>();
            attachments.add(attachmentFile);

            msg.setAttachments(attachments);

            Desktop.mail(msg);
        } catch (Exception e) {
            // Shows the error with a report button so the failure can be sent.
            ErrorReporter.reportWithOption(e, null, true, "digiSigner.dialog.email.openMailClientError.msg");
        }
    }
}
