/*
 * Shows signing certificates as a five-column Swing table: a selection radio button, subject,
 * issuer, expiry date and a details button. buildModel rebuilds the whole model from SignerEntry
 * objects and reapplies widths, renderers, editors and header buttons each time; setCertificates
 * reuses it for reloads. Tables sharing a RadioGroupRegistry act as one chooser: selecting a row
 * selects its radio button and clears selection in the other tables, and any model change repaints
 * them all.
 */
package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A {@link JTable} that lists available certificates.
 */
public final class CertificateTable extends JTable {
  private static final ImageIcon reloadIcon = new ImageIcon(DigiImages.get("reload.png"));
  private static final ImageIcon deleteIcon = new ImageIcon(DigiImages.get("delete.png"));
  private static final ImageIcon detailsIcon = new ImageIcon(DigiImages.get("details.png"));

  /**
   * Null keys give a blank header for the narrow radio and details columns; the widths, renderers
   * and editors arrays follow these five columns by index.
   */
  static final String[] columnNames = {
      null,
      "digiSigner.dialog.signPdf.common.certTable.issuedFor.column",
      "digiSigner.dialog.signPdf.common.certTable.issuedBy.column",
      "digiSigner.dialog.signPdf.common.certTable.validTill.column",
      null
  };
  /**
   * These sum to 434 pixels, the width getPreferredScrollableViewportSize reports.
   */
  private static final int[] columnWidths = new int[]{22, 150, 150, 90, 22};
  /**
   * A null slot leaves JTable's default renderer or editor; the radio and button columns need
   * their own because their cells hold live Swing components.
   */
  private TableCellRenderer[] renderers = new TableCellRenderer[]{
      new ObjectComponentRenderer(),
      null,
      null,
      new DateCellRenderer(),
      new ComponentCellRenderer()
  };
  private TableCellEditor[] editors = new TableCellEditor[]{
      new RadioButtonCellEditor(),
      null,
      null,
      null,
      new ButtonCellEditor()
  };

  private RadioGroupRegistry tableGroup;
  private HeaderButtonRenderer reloadButton;
  private HeaderButtonRenderer removeButton;
  private JFrame ownerFrame;
  private boolean removable;
  private KeyListener keyListener;
  private MouseListener mouseListener;

  public CertificateTable(List certificates,
                          RadioGroupRegistry tableGroup,
                          JFrame ownerFrame,
                          boolean removable) {
    super();
    this.ownerFrame = ownerFrame;
    // the removable parameter is not used; the remove button is always shown
    this.removable = true;
    if (tableGroup != null) {
      this.tableGroup = tableGroup;
      // Joining the group lets the other tables clear their selection and repaint when this one
      // changes.
      this.tableGroup.tables.add(this);
    }
    JTableHeader header = new CertificateTableHeader(this, getColumnModel());
    setTableHeader(header);
    ColumnPressHandler handler = new ColumnPressHandler(header);
    header.addMouseListener(handler);
    reloadButton = new HeaderButtonRenderer();
    reloadButton.setIcon(reloadIcon);
    reloadButton.setToolTipText(Messages.getString("digiSigner.dialog.signPdf.common.certTable.reloadKeyStore.button.toolTip"));
    handler.addRenderer(reloadButton);
    removeButton = new HeaderButtonRenderer();
    removeButton.setIcon(deleteIcon);
    removeButton.setToolTipText(Messages.getString("digiSigner.dialog.signPdf.common.certTable.removeKeyStore.button.toolTip"));
    handler.addRenderer(removeButton);
    buildModel(certificates);
  }

  private void buildModel(List entries) {
    CertificateTableModel model = new CertificateTableModel(this);
    // A fresh model discards all previous rows, and setDataVector below recreates the table
    // columns, so every column setting after it must be applied again on each rebuild.
    setModel(model);
    Vector data;
    if (entries == null || entries.isEmpty()) {
      // With no entries, one placeholder row keeps the columns and header buttons visible, and the
      // table is disabled at the end.
      data = placeholderRows();
    } else {
      data = new Vector();
      for (Iterator it = entries.iterator(); it.hasNext(); ) {
        SignerEntry entry = (SignerEntry) it.next();
        Vector dataRow = new Vector();
        CertificateInfo certificateInfo = entry.certificateInfo;
        // The radio button carries the signer and its key entry, so the selected row's button
        // links back to them.
        dataRow.add(new CertificateRadioButton(entry.signer, entry.keyEntry));
        dataRow.add(certificateInfo.subject.getText());
        dataRow.add(certificateInfo.issuer.getText());
        dataRow.add(certificateInfo.notAfter);
        dataRow.add(new CertDetailsButton(ownerFrame, certificateInfo, detailsIcon));
        data.add(dataRow);
      }
    }
    model.setDataVector(data, localizedHeaders());
    getColumnModel().getColumn(0).setResizable(false);
    // columnNames.length - 2 is index 3, the expiry date column.
    getColumnModel().getColumn(columnNames.length - 2).setResizable(false);
    // set column widths
    for (int i = 0; i < columnWidths.length; i++) {
      getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
      // The first and last columns are pinned at 22 pixels by equal min and max widths; the middle
      // ones only get a preferred width.
      if (i == 0 || i == columnWidths.length - 1) {
        getColumnModel().getColumn(i).setMaxWidth(columnWidths[i]);
        getColumnModel().getColumn(i).setMinWidth(columnWidths[i]);
      }
    }
    // assign renderers and editors
    for (int i = 0; i < Math.min(renderers.length, editors.length); i++) {
      if (renderers[i] != null) {
        getColumnModel().getColumn(i).setCellRenderer(renderers[i]);
      }
      if (editors[i] != null) {
        getColumnModel().getColumn(i).setCellEditor(editors[i]);
      }
    }
    // One plain renderer instance is shared by the three middle header cells.
    HeaderButtonRenderer plainHeader = new HeaderButtonRenderer();
    for (int i = 0; i < columnNames.length; i++) {
      if (i == 0) {
        getColumnModel().getColumn(i).setHeaderRenderer(reloadButton);
      } else if (i == columnNames.length - 1 && this.removable) {
        getColumnModel().getColumn(i).setHeaderRenderer(removeButton);
      } else {
        getColumnModel().getColumn(i).setHeaderRenderer(plainHeader);
      }
    }
    setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);
    getTableHeader().setReorderingAllowed(false);
    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    setRowHeight(22);
    // A disabled table stops selectFirstRow from selecting the placeholder row.
    setEnabled(entries != null && !entries.isEmpty());
  }

  public final void setCertificates(List certificates) {
    buildModel(certificates);
  }

  public final void valueChanged(ListSelectionEvent e) {
    // Work waits until the selection settles; an empty selection, like the one clearSelection
    // causes in another table, does nothing here, so clearing does not bounce between tables.
    if (!e.getValueIsAdjusting()) {
      ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
      if (!selectionModel.isSelectionEmpty()) {
        int selectedRow = selectionModel.getMinSelectionIndex();
        JRadioButton radio = (JRadioButton) getModel().getValueAt(selectedRow, 0);
        radio.setSelected(true);
        ((DefaultTableModel) getModel()).fireTableCellUpdated(selectedRow, 0);
        if (tableGroup != null) {
          for (Iterator it = tableGroup.tablesExcept(this).iterator(); it.hasNext(); ) {
            JTable table = (JTable) it.next();
            table.clearSelection();
          }
        }
      }
    }
    super.valueChanged(e);
  }

  public final void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    repaint();
    // tableGroup is null when the table was built without a group; group members are repainted so
    // their radio column reflects the change.
    if (tableGroup != null) {
      for (Iterator it = tableGroup.tablesExcept(this).iterator(); it.hasNext(); ) {
        JTable table = (JTable) it.next();
        table.repaint();
      }
    }
  }

  public final Dimension getPreferredScrollableViewportSize() {
    int rows = getRowCount();
    // At most ten rows show before scrolling: 25 rows at height 22 give 434 by 220, and 3 rows
    // give 434 by 66.
    if (rows > 10) {
      rows = 10;
    }
    int rowHeight = getRowHeight();
    int width = 0;
    for (int i = 0; i < columnWidths.length; i++) {
      width += columnWidths[i];
    }
    return new Dimension(width, rowHeight * rows);
  }

  private static Vector localizedHeaders() {
    Vector localizedHeaders = new Vector();
    for (int i = 0; i < columnNames.length; i++) {
      String key = columnNames[i];
      String headerValue = "";
      if (key != null) {
        headerValue = Messages.getString(key);
      }
      localizedHeaders.add(headerValue);
    }
    return localizedHeaders;
  }

  private static Vector placeholderRows() {
    Vector data = new Vector();
    Vector dataRow = new Vector();
    CertificateRadioButton radioButton = new CertificateRadioButton();
    CertDetailsButton detailsButton = new CertDetailsButton(detailsIcon);
    radioButton.setEnabled(false);
    // The outer loop runs once, so the placeholder is one row: disabled radio button, three null
    // cells and a details button built from the icon alone.
    for (int i = 0; i <= 0; i++) {
      for (int j = 0; j < columnNames.length; j++) {
        if (j == 0) {
          dataRow.add(radioButton);
        } else if (j == columnNames.length - 1) {
          dataRow.add(detailsButton);
        } else {
          dataRow.add(null);
        }
      }
      data.add(dataRow);
    }
    return data;
  }

  public final HeaderButtonRenderer getReloadButton() {
    return reloadButton;
  }

  public final HeaderButtonRenderer getRemoveButton() {
    return removeButton;
  }

  /**
   * Holds the column 0 value of every model row, including the placeholder's radio button when
   * there are no certificates.
   */
  public final Set getRadioButtons() {
    Set buttons = new HashSet();
    for (int i = 0; i < getModel().getRowCount(); i++) {
      buttons.add(getModel().getValueAt(i, 0));
    }
    return buttons;
  }

  public final void selectFirstRow() {
    if (isEnabled()) {
      setRowSelectionInterval(0, 0);
    }
  }

  public final void setKeyListener(KeyListener keyListener) {
    this.keyListener = keyListener;
    super.addKeyListener(keyListener);
  }

  public final void clearKeyListener() {
    // Only the listener last passed to setKeyListener is removed.
    super.removeKeyListener(keyListener);
    this.keyListener = null;
  }

  public final void setMouseListener(MouseListener mouseListener) {
    this.mouseListener = mouseListener;
    super.addMouseListener(mouseListener);
  }

  public final void clearMouseListener() {
    super.removeMouseListener(mouseListener);
    this.mouseListener = null;
  }
}
