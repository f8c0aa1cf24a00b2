/*
 * Mouse listener that makes a table header's column look pressed. On press it tells every
 * registered HeaderButtonRenderer which column is under the pointer, and on release it resets them
 * all to -1. Each time it repaints the header so the renderers draw the new state.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.JTableHeader;

final class ColumnPressHandler extends MouseAdapter {

    private JTableHeader header;
    private List renderers = new ArrayList();

    public ColumnPressHandler(JTableHeader header) {
        this.header = header;
    }

    public final void mousePressed(MouseEvent mouseEvent) {
        // columnAtPoint gives -1 when the pointer is over no column, so then no column looks
        // pressed.
        int col = header.columnAtPoint(mouseEvent.getPoint());
        for (Iterator it = renderers.iterator(); it.hasNext();) {
            HeaderButtonRenderer renderer = (HeaderButtonRenderer)it.next();
            renderer.setSelectedColumn(col);
        }
        header.repaint();
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
        for (Iterator it = renderers.iterator(); it.hasNext();) {
            HeaderButtonRenderer renderer = (HeaderButtonRenderer)it.next();
            renderer.setSelectedColumn(-1);
        }
        header.repaint();
    }

    public final void addRenderer(HeaderButtonRenderer renderer) {
        renderers.add(renderer);
    }
}
