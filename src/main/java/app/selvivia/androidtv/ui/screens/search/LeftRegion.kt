package app.selvivia.androidtv.ui.screens.search

/**
 * Left-pane region focus returns to. Saved in NativeSearchFocusState by ordinal, so the order is
 * fixed: keyboard, action row, suggestions.
 */
enum class LeftRegion {
    KEYBOARD,
    ACTION,
    SUGGESTION,
}
