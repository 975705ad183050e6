/*
 * Holds the arguments for a FullBioModal call and replays it whenever the composer invokes this
 * object, so the modal can be recomposed on its own.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

internal class FullBioModalLambda(
    private val isVisible: Boolean,
    private val name: String,
    private val bio: String,
    private val onDismiss: () -> Unit
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, p1: Int): Unit {
        // p1 is never read, and the forwarded flags always come from the fixed 3073.
        FullBioModal(
            isVisible,
            name,
            bio,
            onDismiss,
            composer,
            Stack.updateChangedFlags(3073)
        )
    }
}
