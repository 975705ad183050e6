package app.selvivia.androidtv.ui.screens.details

/**
 * Which chip row of the classic details screen is open. The order is saved as an index
 * (DetailsFocusState.chipMode) and read back through [entries], so it must not change.
 */
enum class DetailChipMode { NONE, CAST_CREW, SIMILAR, EPISODES }
