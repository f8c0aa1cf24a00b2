package unnamed;

/**
 * Modes for showing a signature field; the names alone bear out no more than that.
 */
public enum FieldDisplayMode {
    INVISIBLE,
    FIELD_NAME,
    FIELD_RECTANGLE
}
