/*
 * Stand-in for JDIC (org.jdesktop.jdic.desktop.Message), which is not served by any Maven
 * repository: a mail message for Desktop.mail, holding only what the PDF signer sets (the files
 * to attach).
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Message {

    private List<String> attachments = new ArrayList<String>();

    /**
     * Sets the paths of the files to attach.
     *
     * @param attachList the file paths
     * @throws IOException if a file does not exist or cannot be read
     */
    public void setAttachments(List<String> attachList) throws IOException {
        for (String path : attachList) {
            File file = new File(path);
            if (!file.isFile() || !file.canRead()) {
                throw new IOException("Cannot read attachment " + path);
            }
        }
        attachments = new ArrayList<String>(attachList);
    }

    public List<String> getAttachments() {
        return attachments;
    }
}
