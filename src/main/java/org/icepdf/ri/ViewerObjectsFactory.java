package org.icepdf.ri;

import org.icepdf.core.pobjects.Document;

import unnamed.DocumentInfo;

/**
 * Creates the documents the viewer opens; each one is a DocumentInfo.
 */
public final class ViewerObjectsFactory {

    private static final ViewerObjectsFactory instance = new ViewerObjectsFactory();

    private ViewerObjectsFactory() {
    }

    public static ViewerObjectsFactory getInstance() {
        return instance;
    }

    public Document createDocument() {
        return new DocumentInfo();
    }
}
