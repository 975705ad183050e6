package app.selvivia.androidtv.ui.components

/** One option of a quick-settings pick row: its id and the label shown. */
data class TrackPickerOption(val id: String, val label: String)
