package unnamed;

/**
 * Horizontal alignments.
 */
enum HorizontalAlignment {
    /**
     * Only two alignments exist, so any code switching on this has no right-aligned case.
     */
    LEFT,
    CENTER
}
