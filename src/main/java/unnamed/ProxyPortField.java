/*
 * Text field for a numeric port: createDefaultModel supplies an IntegerDocument that filters typed
 * input, and getIntValue parses whatever text was accepted.
 */
package unnamed;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Custom JTextField that only allows integer input.
 */
public final class ProxyPortField extends JTextField {

    public ProxyPortField(int cols) {
        super(5);
    }

    @Override
    protected final Document createDefaultModel() {
        return new IntegerDocument(this);
    }

    public final int getIntValue() {
        int retVal;
        try {
            retVal = Integer.parseInt(getText());
        } catch (NumberFormatException e) {
            // Text that does not parse gives 0: an empty field does, and so does a lone "-", which
            // IntegerDocument accepts because "-0" parses.
            retVal = 0;
        }
        return retVal;
    }
}
