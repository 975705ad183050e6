/*
 * Starts a focus restore only when entryFocusTrigger exceeds the last value seen. It records that
 * value, stores the key and increments focusRestoreTrigger, which awaitFocusAndRestore checks.
 * Example: with last 2, entry 3 proceeds, and a repeated 3 returns.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun restoreFocusTrigger(
    shouldAutoFocus: Boolean,
    entryFocusTrigger: Int,
    restoredFocusKey: String,
    lastSeenTrigger: MutableIntState,
    pendingFocusKey: MutableState<String?>,
    focusRestoreTrigger: MutableIntState,
) {
    if (!shouldAutoFocus || entryFocusTrigger <= lastSeenTrigger.intValue) return
    lastSeenTrigger.intValue = entryFocusTrigger
    pendingFocusKey.value = restoredFocusKey
    focusRestoreTrigger.intValue += 1
}
