package unnamed;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Validation states of the open document's signatures by signature name. A null map means the
 * states were cleared and are read anew from the document. Validation workers put entries while
 * the event thread reads them, so the map is a concurrent one.
 */
public final class ValidationCache {
    private CertificateController controller;
    public Map validations;

    public ValidationCache(CertificateController controller) {
        this.controller = controller;
    }

    /**
     * Puts one NOT_VALIDATED entry per signature of the open document; none while no document is open.
     */
    public final void populate() {
        DocumentInfo document = controller.getViewerContent();
        // With no document open the map becomes empty, not null, so put does not call populate
        // again.
        List names = document == null ? Collections.EMPTY_LIST
            : new SignatureVerifier().getSignatureNames(document.getFile(), document.getOwnerPassword());
        // A new map replaces the old one, dropping every earlier state; it is set before the puts
        // so they do not recurse.
        validations = new ConcurrentHashMap();
        for (int i = 0; i < names.size(); i++) {
            put((String) names.get(i), new SignatureEntry(SignatureStatusEnum.NOT_VALIDATED));
        }
    }

    public final void put(String name, SignatureEntry entry) {
        // A cleared cache is first filled from the document, so the entry lands beside
        // NOT_VALIDATED entries for the other signatures.
        if (validations == null) {
            populate();
        }
        // The entry learns its key here, which compareTo needs.
        entry.name = name;
        validations.put(name, entry);
    }
}
