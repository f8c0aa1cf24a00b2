/*
 * Stand-in for JDIC (org.jdesktop.jdic.desktop.Desktop), which is not served by any Maven
 * repository: opens the system's mail composer with the message's files attached. It uses
 * xdg-email --attach where that tool is on the PATH, and otherwise the JDK's Desktop.mail with a
 * mailto: address carrying the files as "attachment" parameters (understood by, for example,
 * Thunderbird).
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class Desktop {

    private Desktop() {
    }

    /**
     * Opens a new message in the mail program with the given message's attachments.
     *
     * @param message the message
     * @throws IOException if no mail program can be started
     */
    public static void mail(Message message) throws IOException {
        // Only the attachments are read from the message; JDIC's Message also carries addresses,
        // subject and body, and this stub has no place for them.
        List<String> files = message.getAttachments();
        File xdgEmail = findOnPath("xdg-email");
        if (xdgEmail != null) {
            List<String> command = new ArrayList<String>();
            command.add(xdgEmail.getAbsolutePath());
            for (String file : files) {
                command.add("--attach");
                command.add(new File(file).getAbsolutePath());
            }
            new ProcessBuilder(command).inheritIO().start();
            return;
        }
        StringBuilder query = new StringBuilder();
        for (String file : files) {
            query.append(query.length() == 0 ? "?" : "&");
            query.append("attachment=").append(new File(file).toURI());
        }
        try {
            java.awt.Desktop.getDesktop().mail(new URI("mailto", query.toString(), null));
        } catch (URISyntaxException e) {
            throw new IOException(e);
        } catch (UnsupportedOperationException e) {
            throw new IOException("No mail program can be opened", e);
        }
    }

    private static File findOnPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }
}
