/*
 * Holds one ButtonGroup and a set of tables. tablesExcept returns a new set holding every table
 * but the given one, and leaves the registry's own set unchanged.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JTable;

public final class RadioGroupRegistry {

    ButtonGroup buttonGroup = new ButtonGroup();

    Set tables = new HashSet();

    public final Set tablesExcept(JTable table) {
        Set set = new HashSet(tables);
        set.remove(table);
        return set;
    }
}
