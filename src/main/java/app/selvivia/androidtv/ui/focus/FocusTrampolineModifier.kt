/*
 * Builds the trampoline's focus modifier from state kept across recompositions: a focused flag, a
 * coroutine scope and a job slot. All three go to a single FocusTrampolineFocusHandler, which
 * becomes the onFocusChanged callback.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import kotlinx.coroutines.Job

/**
 * Attaches an [onFocusChanged] handler that tracks the trampoline's focus state
 * and starts moving focus on to [requester] when focus lands here.
 */
internal class FocusTrampolineModifier(
    private val requester: FocusRequester,
    private val retryUntilFocused: Boolean,
) {
    @Composable
    fun invoke(modifier: Modifier): Modifier {
        val isFocused = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        val focusJob = remember { mutableStateOf<Job?>(null) }

        // The handler is rebuilt when the scope, requester or retryUntilFocused changes. The flag
        // and job slot have no keys, so they carry over to the new handler.
        val focusHandler = remember(scope, requester, retryUntilFocused) {
            FocusTrampolineFocusHandler(
                scope = scope,
                isFocused = isFocused,
                focusJob = focusJob,
                requester = requester,
                retryUntilFocused = retryUntilFocused,
            )
        }

        return modifier.onFocusChanged(focusHandler)
    }
}
