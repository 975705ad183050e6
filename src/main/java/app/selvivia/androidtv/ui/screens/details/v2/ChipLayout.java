package app.selvivia.androidtv.ui.screens.details.v2;

/**
 * How a content block lays out its chip children.
 */
public enum ChipLayout {
    /**
     * Single horizontal row with overflow scrolling.
     */
    SCROLL,

    /**
     * Wrap onto multiple rows in the block's column.
     */
    WRAP,

    /**
     * Inline list of items.
     */
    INLINE,
}
