package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;
import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/***
 * This class is responsible for signature panel.
 */
public class SignaturePanel extends JPanel {
    /** Logger for this class. */
    private static final Logger log = Logger.getLogger(SignaturePanel.class.toString());
    
    /** Controller of signature panel. */
    CertificateController controller;
    
    /** Factory for creating of nodes. */
    private SignatureNodeFactory nodeFactory = new SignatureNodeFactory();
    
    /** Validate all button. */
    private JButton validateAllButton;
    
    /** Scroll pane showing the signature data. */
    private JScrollPane scrollPane;
    
    /***
     * Initializes a new signature panel with specified controller.
     * @param controller the controller of the signature panel.
     */
    public SignaturePanel(CertificateController controller) {
        // Registering as the refresher lets the controller call back into this panel, so the panel
        // must be fully usable once the constructor returns.
        this.controller = controller;   
        this.controller.setRefresher(this);
        
        // Stack the command panel and the data panel vertically
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        // Top panel with button for general signature commands
        JPanel cmdPanel = new JPanel();
        // The horizontal glue added before the button pushes the validate-all button to the right
        // edge of the command row.
        cmdPanel.setLayout(new BoxLayout(cmdPanel, BoxLayout.LINE_AXIS));
        cmdPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Add button for validating all signatures
        String label = Messages.getString("digiSigner.utilityPane.signatures.button.validateAllSignatures.label");
        validateAllButton = new JButton(label);
        // The controller holds the same button instance, so it can enable or disable it
        // independently of populateSignatures.
        this.controller.setValidateButton(validateAllButton);
        
        cmdPanel.add(Box.createHorizontalGlue());
        cmdPanel.add(validateAllButton);
        
        // Add some margin
        cmdPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

        add(cmdPanel);
        
        // Panel for the data part showing properties of signatures
        scrollPane = new JScrollPane();
        // The preferred size is only a starting hint; the BorderLayout centre lets the scroll pane
        // grow with the data panel.
        scrollPane.setPreferredSize(new Dimension(150, 75));
        
        JPanel dataPanel = new JPanel(new BorderLayout());
        dataPanel.add(scrollPane, BorderLayout.CENTER);
        
        // Some outside margin for the data panel
        dataPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 1, 5));

        add(dataPanel);
    }

    /***
     * Populate signature validation results to the panel.
     */
    public final void populateSignatures() {
        try {
            // The list is raw and each element is cast to SignatureEntry below, so any other
            // element type throws and lands in the catch block.
            List entries = controller.getSortedValidations();        
        
            // An empty list replaces the tree with a message and disables validate-all, since
            // there is nothing to validate.
            if (!entries.isEmpty()) {              
                // Add signature validation result panels to the signature panel
                DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
                JTree tree = new JTree(rootNode);
                // The root is hidden and carries no user object; each signature appears as a
                // top-level row with its own expand handle.
                tree.setRootVisible(false);
                tree.setShowsRootHandles(true);
                // A fixed row height of 28 pixels leaves room for the node icons.
                tree.setRowHeight(28);
                tree.setCellRenderer(new SignatureTreeCellRenderer());
                
                for (int i = 0; i < entries.size(); i++) {
                    SignatureEntry entry = (SignatureEntry)entries.get(i);
                    SignatureTreeNodeData nodeData;
                    SignatureVerification verification = entry.getVerification();
                    
                    // if signature has been validated show its detail
                    if (SignatureStatusEnum.VALIDATED == entry.getStatus()) {
                        // Signature
                        nodeData = nodeFactory.createSignatureNode(verification, false);
                        DefaultMutableTreeNode signatureNode = new DefaultMutableTreeNode(nodeData);
                        rootNode.add(signatureNode);
                        
                        // Validation
                        nodeData = nodeFactory.createValidityNode(verification);
                        signatureNode.add(new DefaultMutableTreeNode(nodeData));
                        
                        // Integrity 
                        nodeData = nodeFactory.createIntegrityNode(verification);
                        signatureNode.add(new DefaultMutableTreeNode(nodeData));
                        
                        // Certificate
                        nodeData = nodeFactory.createCertificateNode(verification);
                        signatureNode.add(new DefaultMutableTreeNode(nodeData));
                        
                        // Signature details
                        String label = Messages.getString("digiSigner.utilityPane.signatures.signatureDetails.label");
                        String content = verification.signatureName;
                        ImageIcon icon = new ImageIcon(DigiImages.get("info.png"));
                        // The trailing true marks this row clickable, so the renderer draws it as
                        // a link and a click passes its value to showDetails.
                        nodeData = new SignatureTreeNodeData(icon, label, content, true);
                        signatureNode.add(new DefaultMutableTreeNode(nodeData));
                    }     
                    // if signature has been not validated show warning message
                    else if (SignatureStatusEnum.NOT_VALIDATED == entry.getStatus()) {
                        ImageIcon icon = new ImageIcon(DigiImages.get("loupe.png"));
                        String label = Messages.getString("digiSigner.dialog.signatureData.validity.overall.notValidated.msg");
                        nodeData = new SignatureTreeNodeData(icon, label);
                        
                        rootNode.add(new DefaultMutableTreeNode(nodeData));
                    }
                    // if signature validation failed show error
                    else if (SignatureStatusEnum.VALIDATION_FAILED == entry.getStatus()) {
                        ImageIcon icon = new ImageIcon(DigiImages.get("cross_sign.png"));
                        String label = Messages.getString("digiSigner.dialog.signatureData.validity.overall.validationFailed.msg");
                        nodeData = new SignatureTreeNodeData(icon, label);
                        
                        rootNode.add(new DefaultMutableTreeNode(nodeData));                            
                    }
                }
                
                // Expanding the hidden root is needed so that its children are shown as rows.
                tree.expandPath(new TreePath(rootNode));  
                
                // A new tree and new listeners are created on every call; the old tree is dropped
                // when the viewport view is replaced.
                tree.addMouseMotionListener(new SignatureTreeMotionListener(this, tree));
                tree.addMouseListener(new SignatureTreeClickListener(this, tree));
                
                // Add the panel and refresh it 
                scrollPane.setViewportView(tree);
                
                validateAllButton.setEnabled(true);
            } else {
                JPanel panel = createMessagePanel("digiSigner.utilityPane.signatures.noSignaturesFound.label");
                scrollPane.setViewportView(panel);
                
                validateAllButton.setEnabled(false);
            }
        } catch (Exception e) {
            // Any failure, including a bad cast or an error from the controller, replaces the
            // panel content with an error message.
            log.log(Level.SEVERE, "Error occured by signature validation", e);
            
            JPanel panel = createMessagePanel("digiSigner.utilityPane.signatures.validationFailed.label");
            scrollPane.setViewportView(panel);
            
            // The button stays enabled after a failure so the user can retry validation.
            validateAllButton.setEnabled(true);
        }
    }
    
    /***
     * Creates message panel with specified text.
     * @param key the resource name (id) of the message.
     * @return the message panel.
     */
    private static JPanel createMessagePanel(String key) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        String message = Messages.getString(key);
        JLabel label = new JLabel(message);
        panel.add(label);
        
        return panel;
    }
    
    /***
     * Gets node at specified location in the specified tree.
     * @param t the tree to get node from.
     * @param x the x-coordinate of the location.
     * @param y the y-coordinate of the location.
     * @return the node at the specified location, or null if there is none.
     */
    static SignatureTreeNodeData getNodeAt(JTree t, int x, int y) {
        TreePath tp = t.getPathForLocation(x, y);

        if (tp == null || tp.getLastPathComponent() == null) {
            return null;
        }

        DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)tp.getLastPathComponent();
        return (SignatureTreeNodeData)mtn.getUserObject();
    }
}
