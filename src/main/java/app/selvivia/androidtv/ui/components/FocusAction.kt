/*
 * Supplies focus callbacks chosen by kind. Kind 0 sets up a FocusProperties target so that
 * entering it runs a kind-1 copy, and that copy asks the requester for focus only when
 * hasInitialFocus holds. Other kinds adjust end and up navigation.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class FocusAction(
    private val kind: Int,
    private val hasInitialFocus: Boolean,
    private val requester: FocusRequester?,
) : (Any) -> Unit {
    override fun invoke(target: Any) {
        when (kind) {
            0 -> {
                val properties = target as FocusProperties
                properties.onEnter = FocusAction(1, hasInitialFocus, requester)
            }
            1 -> if (hasInitialFocus) requester?.requestFocus()
            else -> {
                val properties = target as FocusProperties
                if (hasInitialFocus) properties.end = FocusRequester.Cancel
                if (requester != null) properties.up = requester
            }
        }
    }
}
