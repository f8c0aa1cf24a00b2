/*
 * Renders each table header cell as a button showing the column value's text. A cell is drawn
 * pushed, with a lowered etched border, when its column equals the column set through
 * setSelectedColumn, which ColumnPressHandler calls on mouse press and release. Every other cell
 * is drawn raised.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

final class HeaderButtonRenderer extends CertificationButton
    implements TableCellRenderer {

    private Border normalBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);

    private Border selectedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

    /**
     * -1 means no column is pressed, since column indices are never negative.
     */
    private int selectedColumn;

    public HeaderButtonRenderer() {
        selectedColumn = -1;
        setContentAreaFilled(false);
    }

    public final Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        setText(value == null ? "" : value.toString());

        boolean isPressed = (column == selectedColumn);
        // Both pressed and armed are set because a basic button UI paints the pushed look only
        // when the model is armed and pressed together.
        getModel().setPressed(isPressed);
        getModel().setArmed(isPressed);
        if (isPressed) {
            setBorder(selectedBorder);
        } else {
            setBorder(normalBorder);
        }

        // The same instance serves every header cell, so it is restyled on each call before it is
        // painted.
        return this;
    }

    public final void setSelectedColumn(int column) {
        selectedColumn = column;
    }

}
