/*
 * Suspend block run as a focus side effect for the row. It calls requestFocus on focusRequester
 * only when both isActive and shouldAutoFocus are true, and otherwise does nothing. Both classId
 * branches behave the same.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

class ContinueWatchingRowFocusEffect(
    val isActive: Boolean,
    val shouldAutoFocus: Boolean,
    val focusRequester: FocusRequester,
    val classId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(
        coroutineScope: CoroutineScope,
    ) {
        when (this.classId) {
            0 -> {
                if (this.isActive && this.shouldAutoFocus) {
                    focusRequester.requestFocus()
                }
            }

            else -> {
                if (this.isActive && this.shouldAutoFocus) {
                    focusRequester.requestFocus()
                }
            }
        }
    }
}
