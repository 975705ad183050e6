package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Focus effect run by HubCard. classId 1 requests focus only when requestFocus is false,
 * and ignores failures; the other classIds request focus when requestFocus is true.
 */
class HubCardFocusEffect(
    private val classId: Int,
    private val focusRequester: FocusRequester?,
    private val requestFocus: Boolean,
) : suspend (CoroutineScope) -> Unit {

    /**
     * With classId 1 the flag is inverted, so focus is requested when requestFocus is false. A
     * null focusRequester throws NullPointerException, which the catch also swallows.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (classId == 1) {
            if (!requestFocus) {
                try {
                    focusRequester!!.requestFocus()
                } catch (e: Exception) {
                    // A failed focus request is ignored.
                }
            }
        } else {
            // For other classIds, a null requester is skipped silently, but a failing requestFocus
            // propagates to the caller.
            if (requestFocus) {
                focusRequester?.requestFocus()
            }
        }
    }
}
