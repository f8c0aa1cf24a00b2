/*
 * Table header whose preferred height never drops below 22 pixels, matching the table's row
 * height, while keeping its default width.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

final class CertificateTableHeader extends JTableHeader {
  CertificateTableHeader(CertificateTable table, TableColumnModel cm) {
    super(cm);
  }

  public final Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    size.setSize(size.getWidth(),
        Math.max(22.0, size.getHeight()));
    return size;
  }
}
