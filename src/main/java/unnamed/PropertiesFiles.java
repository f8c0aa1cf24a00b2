/*
 * Small file helpers. loadProperties and saveProperties read and write a java.util.Properties file
 * at a given path, logging I/O failures instead of throwing them. isImageFile decides by file name
 * extension whether a file counts as an image. The methods share nothing but the logger.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertiesFiles {
    private static Logger logger = Logger.getLogger(PropertiesFiles.class.toString());

    public PropertiesFiles() {
    }

    /**
     * Returns an empty Properties object when the file does not exist; on a read error the failure
     * is logged and whatever the object holds by then is returned.
     */
    public static Properties loadProperties(String filePath) {
        Properties appProperties = new Properties();
        File configFile = new File(filePath);
        if (configFile.exists()) {
            InputStream configStream = null;
            try {
                configStream = new FileInputStream(filePath);
                appProperties.load(configStream);
            }
            catch (IOException e) {
                logger.log(Level.SEVERE, "Failed to load properties from file " + filePath, e);
            }
            finally {
                try {
                    if (configStream != null) {
                        configStream.close();
                    }
                }
                catch (IOException e) {
                    //ignore
                }
            }
        }

        return appProperties;
    }

    public static void saveProperties(Properties appProperties, String filePath) {
        File configFile = new File(filePath);
        if (configFile.exists()) {
            // The existing file is deleted first and a new one is created in its place.
            configFile.delete();
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(configFile);
            // A null comment means no comment line of its own; Properties.store still writes its
            // timestamp header.
            appProperties.store(output, null);
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to save properties in file " + filePath, e);
        }
        finally {
            try {
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e) {
                //ignore
            }
        }
    }

    //check if a file is an image
    public static boolean isImageFile(File f) {
        String imageExtension = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // Directories leave the extension null and so never count as images.
        if (f.isDirectory()) {
            //directories have no extension
        }
        else {
            // The dot must be neither the first nor the last character: ".png" (dot at 0) and
            // "photo." give no extension, while "a.PNG" gives "png" after lower-casing and returns
            // true.
            if (i > 0 && i < s.length() - 1) {
                imageExtension = s.substring(i + 1).toLowerCase();
            }
        }

        if (imageExtension != null) {
            if (imageExtension.equals("jpeg") || imageExtension.equals("jpg") || imageExtension.equals("gif") || imageExtension.equals("png")) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

}
