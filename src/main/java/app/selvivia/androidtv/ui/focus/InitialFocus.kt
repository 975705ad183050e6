package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.layout.onGloballyPositioned
import kotlinx.coroutines.delay

@JvmField
val RETRY_DELAYS = longArrayOf(100, 250, 500, 1000, 2000)

/**
 * Models the initial focus state of a composable.
 *
 * @property focusRequester A [FocusRequester] that can be used to request focus for the composable.
 * @property hasRequestedFocus A boolean value indicating whether focus has been requested for the composable.
 * @property setHasRequestedFocus A function that sets the value of [hasRequestedFocus].
 *
 */
class InitialFocusState(
    val focusRequester: FocusRequester,
    val hasRequestedFocus: () -> Boolean,
    val setHasRequestedFocus: (Boolean) -> Unit,
)

/**
 * Sets up an [InitialFocusState] for a Compose UI element.
 *
 * This composable function creates and remembers a [FocusRequester] and a boolean state that tracks whether focus has been requested.
 * It then returns an [InitialFocusState] object that can be used to manage initial focus behavior for a Compose UI element.
 *
 * @return An [InitialFocusState] object containing a [FocusRequester] and functions for managing whether focus has been requested.
 */
@Composable
fun rememberInitialFocus(): InitialFocusState {
    val focusRequester = remember { FocusRequester() }
    val hasRequestedFocusState = remember { mutableStateOf(false) }

    return remember {
        InitialFocusState(focusRequester, { hasRequestedFocusState.value }, { hasRequestedFocusState.value = it })
    }
}

/**
 * Requests focus through the [InitialFocusState]'s [FocusRequester] once the element is positioned.
 * The request is made only once: the state is marked as having requested focus before the request is made,
 * so later positionings do nothing.
 *
 * @param state The [InitialFocusState] containing the [FocusRequester] and functions for managing whether focus has been requested.
 *
 * @see [InitialFocusState]
 * @see [rememberInitialFocus]
 */
fun Modifier.initialFocus(state: InitialFocusState): Modifier = composed {
    // This is read once per composition; if focus was already requested, positioning callbacks do
    // nothing.
    val shouldAutoFocus = !state.hasRequestedFocus()

    // The trampoline sits before focusable() so its focus events come from that node, and focus
    // landing here is passed on to focusRequester.
    focusTrampoline(state.focusRequester)
        .onGloballyPositioned {
            if (shouldAutoFocus) {
                if (!state.hasRequestedFocus()) {
                    // The flag is set before focus() so a later positioning cannot request again,
                    // even if this request throws.
                    state.setHasRequestedFocus(true)
                    try {
                        state.focusRequester.requestFocus()
                    } catch (e: Exception) {
                    }
                }
            }
        }
        .focusable()
}

// Allow us to install a focus trampoline where we can seamlessly request focus from the parent's child.
fun Modifier.focusTrampoline(target: FocusRequester): Modifier = composed {
    var isFocused by remember { mutableStateOf(false) }

    // Retries while the target may not be attached yet.
    LaunchedEffect(target, isFocused) {
        // The effect restarts whenever isFocused changes, so losing focus cancels a retry loop
        // that is still running.
        if (!isFocused) return@LaunchedEffect
        (0 until RETRY_DELAYS.size).forEach {
            try {
                // A target not attached yet refuses the request (false) rather than throwing.
                if (target.requestFocus()) return@LaunchedEffect
            } catch (e: Exception) {
            }
            // A delay also follows the last failed attempt, so a loop that never succeeds lasts
            // 100+250+500+1000+2000 = 3850 ms over five tries.
            delay(RETRY_DELAYS[it])
        }
    }

    onFocusEvent {
        // Feeds the effect key above.
        isFocused = it.isFocused
    }
}
