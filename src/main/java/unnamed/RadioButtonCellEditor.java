package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits cells holding a JRadioButton; a change of the button's state ends the edit at once.
 */
final class RadioButtonCellEditor extends AbstractCellEditor implements
    ItemListener, TableCellEditor {

    private JRadioButton radioButton;

    public final Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column) {
        if (value == null) {
            return null;
        }
        radioButton = (JRadioButton)value;
        // The listener is removed again in getCellEditorValue, which a cancelled edit never calls,
        // so it is taken off first and not added twice across edits.
        radioButton.removeItemListener(this);
        radioButton.addItemListener(this);
        return (Component)value;
    }

    /**
     * Assumes getTableCellEditorComponent was called first with a non-null value; otherwise
     * radioButton is null.
     */
    public final Object getCellEditorValue() {
        radioButton.removeItemListener(this);
        return radioButton;
    }

    public final void itemStateChanged(ItemEvent itemEvent) {
        super.fireEditingStopped();
    }
}
