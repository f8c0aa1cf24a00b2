package unnamed;

/**
 * Modes for showing a signature field: INVISIBLE signs with no visible field, FIELD_NAME into an
 * existing named field, FIELD_RECTANGLE into a new field at a rectangle drawn on a page.
 */
public enum FieldDisplayMode {
    INVISIBLE,
    FIELD_NAME,
    FIELD_RECTANGLE
}
