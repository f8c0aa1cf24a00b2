package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Custom document that only allows integer input
 */
final class IntegerDocument extends PlainDocument {
    IntegerDocument(ProxyPortField proxyPortField) {
    }

    @Override
    public final void insertString(int offset, String str, AttributeSet attributeSet) throws BadLocationException {

        if (str == null) {
            return;
        }

        // Tests the text as it would look after the insert.
        String oldString = getText(0, getLength());
        String newString = oldString.substring(0, offset) + str
                + oldString.substring(offset);

        // Appending "0" lets partial input pass: empty text becomes "0" and a lone "-" becomes
        // "-0". It also caps the value: "214748364" is accepted, but "214748365" is refused
        // because "2147483650" overflows int.
        try {
            // add a 0 to a new string to test for potential matches
            Integer.parseInt(newString + "0");

            // parse ok, super the call and let inserts proceed
            super.insertString(offset, str, attributeSet);
        } catch (NumberFormatException exception) {
            // no operation - no valid match

        }
    }
}
