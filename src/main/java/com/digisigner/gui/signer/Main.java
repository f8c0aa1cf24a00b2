package com.digisigner.gui.signer;

import java.awt.EventQueue;
import java.io.File;
import java.security.Security;
import java.util.Properties;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.icepdf.ri.util.PropertiesManager;

import unnamed.ApplicationSettings;
import unnamed.FontLoader;
import unnamed.MainLauncher;
import unnamed.Messages;
import unnamed.WindowManagementCallback;

/**
 * Starts the PDF signer: security provider, bundled font, settings directory and the first
 * viewer window.
 */
public final class Main {

    private Main() {
    }

    /**
     * @param args the PDF file to open, if any
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new MainLauncher(args));
    }

    /**
     * Runs on the event thread.
     *
     * @param args the PDF file to open, if any
     */
    public static void start(String[] args) {
        // BouncyCastle sits at position 2 (CertificateStore and PdfSigner take it out and put it
        // back there). ICEpdf would insert a provider of its own when it first opens an encrypted
        // document, even while the signer has taken this one out; "none" keeps it from doing so.
        Security.insertProviderAt(new BouncyCastleProvider(), 2);
        System.setProperty("org.icepdf.core.security.jceProvider", "none");

        FontLoader.registerFont();

        // The settings are saved only into an existing directory.
        File configDir = new File(ApplicationSettings.getInstance().getConfigDir());
        if (!configDir.isDirectory()) {
            configDir.mkdirs();
        }

        ResourceBundle messageBundle = Messages.getBundle();
        Properties viewerProperties = new Properties();
        // ICEpdf keeps its window settings in its own directory and creates it without asking.
        viewerProperties.setProperty("application.showLocalStorageDialogs", "false");
        PropertiesManager properties =
                new PropertiesManager(System.getProperties(), viewerProperties, messageBundle);
        // ICEpdf's own signatures tab validates with classes of a newer BouncyCastle than the
        // signer's. The menu builder removes the third utility tab, ICEpdf's annotation tab, by
        // position, so only bookmarks, search and annotation are built before it.
        properties.setBoolean(PropertiesManager.PROPERTY_SHOW_UTILITYPANE_SIGNATURES, false);
        properties.setBoolean(PropertiesManager.PROPERTY_SHOW_UTILITYPANE_ATTACHMENTS, false);
        properties.setBoolean(PropertiesManager.PROPERTY_SHOW_UTILITYPANE_THUMBNAILS, false);
        properties.setBoolean(PropertiesManager.PROPERTY_SHOW_UTILITYPANE_LAYERS, false);

        WindowManagementCallback callback = new WindowManagementCallback(properties, messageBundle);
        callback.newWindow(args.length > 0 ? args[0] : null);
    }
}
