/*
 * Table cell renderer for cells whose value is itself an AWT Component. It returns that component
 * to be painted, or null when the value is null.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class ComponentCellRenderer implements TableCellRenderer {

    public final Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        if (value == null) {
            return null;
        } else {
            return (Component)value;
        }
    }
}
