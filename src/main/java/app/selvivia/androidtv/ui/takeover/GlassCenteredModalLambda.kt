/*
 * Supplies the content of a centred modal as a BoxScope composable. It shows
 * ProfileKeyEntryContent with the held title, message, callback, error flag, busy text and
 * optional focus requester.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.ui.components.ProfileKeyEntryContent

class GlassCenteredModalLambda(
    val title: String,
    val message: String,
    val entryFocus: ((String) -> Unit)?,
    val error: Boolean,
    val busy: String?,
    val focusRequester: FocusRequester?,
) : Function3<BoxScope, Composer, Int, Unit> {
    override fun invoke(
        boxScope: BoxScope,
        composer: Composer,
        changed: Int,
    ) {
        // Draws the content only when the change flags or the composer call for it; otherwise it
        // skips the group and leaves the earlier output in place.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            ProfileKeyEntryContent(
                title,
                message,
                entryFocus,
                error,
                busy,
                focusRequester,
                composer,
                196608,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
