/*
 * Packs one of three click behaviours into a single callable chosen by kind, and casts the untyped
 * first and second fields to whatever that branch needs. A kind paired with the wrong argument
 * types fails with a ClassCastException when clicked.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.screens.settings.RecoveryEmailViewModel

internal class ClickAction(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val flag: Boolean,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> if (!flag) (first as ((String) -> Unit))(second as String)
            // Kind 1 skips the action only on the ImportFile step with flag set.
            1 -> if ((first as AddProfileStep) != AddProfileStep.ImportFile || !flag) (second as () -> Unit)()
            else -> {
                (first as RecoveryEmailViewModel).clearError()
                (second as MutableState<Boolean>).value = flag
            }
        }
    }
}
