package app.selvivia.androidtv.ui.screens.hub

/** A board key paired with the loader that produces its data. */
data class BoardEnvelope(
    val key: String,
    val loader: (Any?) -> Any?,
)
