package com.digisigner.gui.common.digi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The program's message bundle: its own texts from messages.properties beside this class, and
 * ICEpdf's viewer texts (the viewer.* keys the menu builders read) from ICEpdf's MessageBundle.
 */
public class DigiResources extends PropertyResourceBundle {

    public DigiResources() throws IOException {
        super(open());
        setParent(ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle"));
    }

    private static Reader open() {
        return new InputStreamReader(DigiResources.class.getResourceAsStream("messages.properties"),
                StandardCharsets.UTF_8);
    }
}
