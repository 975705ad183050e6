package app.selvivia.androidtv.ui.components

/** One toast: its [message], how long it stays and the leading [glyph], which
 *  by default is "!" for errors and a check mark otherwise. */
class GlassToastRequest(
    val message: String,
    isError: Boolean = false,
    val durationMillis: Long = 2500L,
    val glyph: String? = if (isError) "!" else "✓",
)
