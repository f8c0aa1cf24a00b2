/*
 * Renders table cells holding dates as text in the default locale's medium date style, and as
 * empty text for null values.
 */
package unnamed;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

final class DateCellRenderer extends DefaultTableCellRenderer {

    private DateFormat dateFormat = DateFormat
            .getDateInstance(DateFormat.MEDIUM);

    public DateCellRenderer() {
    }

    public final void setValue(Object value) {
        setText(value == null ? "" : dateFormat.format(value));
    }

}
