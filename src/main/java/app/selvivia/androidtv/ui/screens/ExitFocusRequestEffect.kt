package app.selvivia.androidtv.ui.screens

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Requests focus on [exitFocusRequester] when invoked.
 *
 * [variant] 1 ignores an [IllegalStateException] from the request, [variant] 3 ignores any
 * [Exception]; every other variant lets failures propagate.
 */
class ExitFocusRequestEffect(
    private val exitFocusRequester: FocusRequester,
    private val variant: Int,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        when (variant) {
            1 -> try {
                // Compose throws IllegalStateException when this requester is not yet attached to
                // a focusable node; swallowing it leaves focus where it was.
                exitFocusRequester.requestFocus()
            } catch (e: IllegalStateException) {
            }
            // Any failure is swallowed, so this variant never throws.
            3 -> try {
                exitFocusRequester.requestFocus()
            } catch (e: Exception) {
            }
            else -> exitFocusRequester.requestFocus()
        }
    }

}
