package com.digisigner.gui.common.digi;

import java.awt.Desktop;

import org.icepdf.ri.common.SwingController;

/**
 * Sends the macOS application menu's About and Quit to the viewer controller.
 */
public class DigiMacOsEventHandler {
    private final SwingController controller;

    public DigiMacOsEventHandler(SwingController controller) {
        this.controller = controller;
    }

    /**
     * Registers the About and Quit handlers where the desktop supports them.
     */
    public void registerMacOsEventListeners() {
        if (!Desktop.isDesktopSupported()) {
            return;
        }
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
            desktop.setAboutHandler(e -> controller.showAboutDialog());
        }
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            desktop.setQuitHandler((e, response) -> {
                // The window management callback asks about unsaved documents and ends the
                // program itself; reaching this line means the user kept it running.
                controller.getWindowManagementCallback().quit(controller, controller.getViewerFrame(), null);
                response.cancelQuit();
            });
        }
    }
}
