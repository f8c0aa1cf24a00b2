package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTree;

/***
 * Mouse motion listener for trees on signature panel.
 */
final class SignatureTreeMotionListener extends MouseMotionAdapter {
    /** Tree base of the panel. */
    private JTree tree;
    
    /** Owner of the panel. */
    private SignaturePanel owner;
   
    /***
     * Initializes a new instance of the listener.
     * @param owner the owner of the panel.
     * @param tree the tree component.
     */
    SignatureTreeMotionListener(SignaturePanel owner, JTree tree) {
        this.owner = owner;
        this.tree = tree;
    }
    
    /***
     * {@inheritDoc}
     */
    @Override
    public final void mouseMoved(MouseEvent mouseEvent) {
        // The point is in tree coordinates, which is what getPathForLocation expects.
        int mouseX = (int)mouseEvent.getPoint().getX();
        int mouseY = (int)mouseEvent.getPoint().getY();

        SignatureTreeNodeData nodeData = SignaturePanel.getNodeAt(tree, mouseX, mouseY);

        // A hand cursor is shown only over clickable rows, matching the link styling from the
        // renderer; all other positions reset to the default cursor.
        if (nodeData != null && nodeData.clickable) {
            tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            tree.setCursor(Cursor.getDefaultCursor());
        }
    }
}
