/*
 * Draws each signature tree row from the SignatureTreeNodeData held by its node: the node's icon,
 * its text, and link-styled text for clickable entries.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/***
 * Class renders the cell of a tree on signature panel.
 */
final class SignatureTreeCellRenderer extends DefaultTreeCellRenderer {

    SignatureTreeCellRenderer() {
        super();
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass sets selection colors and default text first; the calls below then
        // replace the icon and the text.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Every node must be a DefaultMutableTreeNode, or this cast throws.
        DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)value;
        SignatureTreeNodeData nodeData = (SignatureTreeNodeData)mtn.getUserObject();

        // show icon
        if (nodeData == null || nodeData.icon == null) {
            // A null icon clears the default folder or leaf icon, so rows without an icon show
            // none.
            setIcon(null);
        } else {
            setIcon(nodeData.icon);
        }

        //show text
        if (nodeData != null && nodeData.text != null) {
            String text = nodeData.text;

            if (nodeData.clickable) {
                // The empty anchor only gives the link look; clicks are handled by the tree's
                // mouse listener.
                text = "<html><a href=\"\">" + text + "</a></html>";
            }

            setText(text);
        }

        setIconTextGap(6);

        return this;
    }

}
