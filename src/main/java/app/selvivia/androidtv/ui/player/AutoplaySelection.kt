package app.selvivia.androidtv.ui.player

/** The stream autoplay picked: why ([matchType], e.g. "filename" or "first") and its flat index. */
data class AutoplaySelection(val matchType: String, val index: Int)
