package app.selvivia.androidtv.ui.screens.discover

/**
 * Options with equal type strings are equal (data class equality).
 */
data class MediaTypeOption(val type: String)
