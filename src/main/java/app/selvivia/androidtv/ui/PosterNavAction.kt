package app.selvivia.androidtv.ui

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Navigation actions from the poster context dialog (class ids 0/1).
 * Dismiss the dialog, then navigate to details or play the trailer.
 */
class PosterNavAction(
    private val actions: PosterContextNavActions,
    private val onDismiss: MutableState<() -> Unit>,
    private val classId: Int,
) : (String, String, MetaPreview?) -> Unit {
    override fun invoke(p0: String, p1: String, p2: MetaPreview?) {
        if (classId == 0) {
            // Dismiss runs first, so the dialog closes before navigating.
            onDismiss.value()
            actions.openDetails(p0, p1, p2)
        } else {
            // A trailer needs a preview. If it is null this throws before the dialog is dismissed.
            val meta = p2!!
            onDismiss.value()
            actions.playTrailer(p0, p1, meta)
        }
    }
}
