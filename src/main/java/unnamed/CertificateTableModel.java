/*
 * Table model where only the radio column and the last, details-button column are editable, so
 * clicks there reach their cell editors.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class CertificateTableModel extends DefaultTableModel {
  CertificateTableModel(CertificateTable table) {
  }

  public final boolean isCellEditable(int row, int col) {
    if (col == 0 || col == CertificateTable.columnNames.length - 1) {
      return true;
    } else {
      return false;
    }
  }
}
