/*
 * Moves focus to a FocusRequester, with the timing and method picked by the integer kind given at
 * construction. run suspends, so it must be called from a coroutine, such as a Compose effect.
 */
package app.selvivia.androidtv.ui.player

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.ui.takeover.focusRow
import app.selvivia.androidtv.ui.takeover.focusSettings
import kotlinx.coroutines.delay

class SkipIntroFocusRequest(
    private val focusRequester: FocusRequester,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            // Wait one frame so the focus target is attached before requesting focus.
            0, 3, 4, 5, 6, 7, 8, 9 -> {
                withFrameNanos { }
                // An IllegalStateException from requestFocus, such as when the target is still
                // unattached, is swallowed, so run returns normally and focus stays where it was.
                try {
                    focusRequester.requestFocus()
                } catch (e: IllegalStateException) {
                }
            }

            // Wait a short fixed delay before requesting focus.
            1, 2 -> {
                delay(50)
                // This branch swallows any Exception, a wider catch than the frame-wait branch.
                try {
                    focusRequester.requestFocus()
                } catch (e: Exception) {
                }
            }

            10 -> {
                focusRequester.focusSettings()
            }

            else -> {
                // Any kind not listed above, such as 11 or a negative value, ends up here.
                focusRequester.focusRow()
            }
        }
    }
}
