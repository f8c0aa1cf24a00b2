package unnamed;

import javax.swing.Icon;

/**
 * One row of the signature tree: icon and text; a clickable row passes its value to the
 * controller's showDetails.
 */
final class SignatureTreeNodeData {
    Icon icon;
    String text;
    /**
     * Passed to showDetails when the row is clickable; signer rows hold the signature name.
     */
    String value;
    boolean clickable;

    /**
     * Plain row: no value and not clickable.
     */
    SignatureTreeNodeData(Icon icon, String text) {
        this(icon, text, null, false);
    }

    SignatureTreeNodeData(Icon icon, String text, String value, boolean clickable) {
        this.icon = icon;
        this.text = text;
        this.value = value;
        this.clickable = clickable;
    }
}
