/*
 * Table cell renderer that paints a cell's value directly as a Component, giving null for a null
 * value; any other value type fails the cast.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class ObjectComponentRenderer implements TableCellRenderer {

    public final Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        if (value == null) {
            return null;
        }
        return (Component)value;
    }
}
