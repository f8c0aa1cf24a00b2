/*
 * Panel showing one key store: a bold label with its display name sits above a scrolled
 * CertificateTable of its private key entries. Each PrivateKeyEntry is wrapped in a SignerEntry
 * together with certificate info read by the owner's certificateChecker. The table is registered
 * as a key store view with the owner's controller. updateSigners unregisters it, swaps the rows,
 * registers it again and selects the first row, while detach only unregisters it.
 */
package unnamed;

import java.awt.Component;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class SignerPanel extends JPanel {
    private CertificateTable signerList;
    private SignPdfDialog owner;

    public SignerPanel(SignPdfDialog owner, UserKeyStore signer, List entries) {
        super();
        this.owner = owner;
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setAlignmentX(Component.LEFT_ALIGNMENT);
        List wrappedEntries = null;
        // A null entry list is passed on to the table as null rather than as an empty list.
        if (entries != null) {
            wrappedEntries = wrapEntries(signer, entries);
        }
        signerList = new CertificateTable(wrappedEntries,
            this.owner.keyStoreModel, this.owner.owner, true);
        JScrollPane scrollPane = new JScrollPane(signerList);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        String html = "<html><b>" + signer.getDisplayName() + "</b></html>";
        JLabel label = new JLabel(html, JLabel.LEFT);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        label.setLabelFor(signerList);
        CertificationButton reloadButton = signerList.getReloadButton();
        // The table's reload and remove buttons are told which key store they act on.
        reloadButton.setSigner(signer);
        CertificationButton removeButton = signerList.getRemoveButton();
        removeButton.setSigner(signer);
        this.owner.controller.registerKeyStoreView(signerList);
        signerList.selectFirstRow();

        add(label);
        add(Box.createVerticalStrut(5));
        add(scrollPane);

        setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
    }

    public final CertificateTable getSignerList() {
        return signerList;
    }

    public final void updateSigners(UserKeyStore signer, List entries) {
        List wrappedEntries = null;
        if (entries != null) {
            wrappedEntries = wrapEntries(signer, entries);
        }
        // The table is unregistered while its rows are replaced and registered again afterwards.
        this.owner.controller.unregisterKeyStoreView(signerList);
        signerList.setCertificates(wrappedEntries);
        this.owner.controller.registerKeyStoreView(signerList);
        signerList.selectFirstRow();
    }

    public final void detach() {
        this.owner.controller.unregisterKeyStoreView(signerList);
    }

    private List wrapEntries(UserKeyStore signer, List entries) {
        List res = new ArrayList();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)it.next();
            // The cast assumes every entry's certificate is X.509; any other type throws
            // ClassCastException.
            X509Certificate cert = (X509Certificate)entry.getCertificate();
            CertificateInfo info = this.owner.certificateChecker.readCertificate(cert);
            res.add(new SignerEntry(signer, entry, info));
        }
        return res;
    }
}
