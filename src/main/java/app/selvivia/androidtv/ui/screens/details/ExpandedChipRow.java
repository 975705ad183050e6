package app.selvivia.androidtv.ui.screens.details;

/**
 * Active leading (left-column) grid row in expanded mode.
 */
public enum ExpandedChipRow {
    /**
     * Constant order fixes ordinal() and values(), so reordering changes both.
     */
    GENRES,
    CAST,
    STUDIOS,
    KEYWORDS,
}
