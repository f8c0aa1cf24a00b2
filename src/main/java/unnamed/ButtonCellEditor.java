package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

final class ButtonCellEditor extends AbstractCellEditor
    implements ActionListener, TableCellEditor {
  private JButton button;

  /**
   * The cell value is itself the button, which becomes the editor component. Returning null for a
   * null cell means nothing is shown for editing.
   */
  public final Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int col) {
    if (value == null)
      return null;
    button = (JButton) value;
    // The editor listens on the button so that a click ends editing. getCellEditorValue detaches
    // it, but a cancelled edit never reads the value, so it is taken off first and repeated edits
    // don't stack listeners.
    button.removeActionListener(this);
    button.addActionListener(this);
    return (Component) value;
  }

  public final Object getCellEditorValue() {
    button.removeActionListener(this);
    return button;
  }

  public final void actionPerformed(ActionEvent e) {
    fireEditingStopped();
  }
}
