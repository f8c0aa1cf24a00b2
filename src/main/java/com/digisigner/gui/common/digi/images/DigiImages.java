package com.digisigner.gui.common.digi.images;

import java.net.URL;

/**
 * Finds the program's image resources, which lie beside this class.
 */
public final class DigiImages {

    private DigiImages() {
    }

    /**
     * Gets the URL of the image resource of the given name, or null when there is none.
     *
     * @param name the file name of the image, e.g. "pen.png"
     * @return the URL of the image
     */
    public static URL get(String name) {
        return DigiImages.class.getResource(name);
    }
}
