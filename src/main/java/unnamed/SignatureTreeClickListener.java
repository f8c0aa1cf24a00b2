package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

/***
 * Mouse clicks listener for trees on signature panel.
 */
final class SignatureTreeClickListener extends MouseAdapter {
    /** Tree base of the panel. */
    private JTree tree;
    
    /** Owner of the panel. */
    private SignaturePanel owner;
   
    /***
     * Initializes a new instance of the tree click listener.
     * @param owner the owner of the panel.
     * @param tree the tree component.
     */
    SignatureTreeClickListener(SignaturePanel owner, JTree tree) {
        this.owner = owner;
        this.tree = tree;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {
        int mouseX = (int)mouseEvent.getPoint().getX();
        int mouseY = (int)mouseEvent.getPoint().getY();

        SignatureTreeNodeData nodeData = SignaturePanel.getNodeAt(tree, mouseX, mouseY);

        // Rows without a node or not marked clickable ignore clicks; only clickable rows forward
        // their value to the controller's details view.
        if (nodeData != null && nodeData.clickable) {
            owner.controller.showDetails(nodeData.value);
        }
    }
}
