package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Shows the wizard 50 ms after the call, but only if it was pending when the call started. The
 * pending flag is then cleared.
 */
suspend fun showWizardAfterDelay(
    pendingWizard: MutableState<Boolean>,
    showWizard: MutableState<Boolean>,
) {
    if (pendingWizard.value) {
        delay(50L)
        showWizard.value = true
        pendingWizard.value = false
    }
}

// Moves a pending pair into the shown state after a short delay.
suspend fun <A, B> showPendingAfterDelay(
    pending: MutableState<Pair<A, B>?>,
    shown: MutableState<Pair<A, B>?>,
) {
    if (pending.value != null) {
        delay(50L)
        // pending is read again after the delay, so a value replaced during the 50 ms is the one
        // shown.
        shown.value = pending.value
        pending.value = null
    }
}

// Shows the wizard once it is requested and hides it again after six seconds.
suspend fun showWizardWhenReady(
    pendingWizard: MutableState<Boolean>,
    showWizard: MutableState<Boolean>,
) {
    // Suspends until pendingWizard becomes true. If it is already true, the wizard shows at once.
    snapshotFlow { pendingWizard.value }.first { it }
    showWizard.value = true
    delay(6000L)
    showWizard.value = false
}

suspend fun showWizardAfterDelayAgain(
    pendingWizard: MutableState<Boolean>,
    showWizard: MutableState<Boolean>,
) {
    // Same steps as showWizardAfterDelay: a 50 ms delay, then show the wizard and clear the
    // pending flag.
    if (pendingWizard.value) {
        delay(50L)
        showWizard.value = true
        pendingWizard.value = false
    }
}

// Copies the source text into the target after a short debounce when they differ.
suspend fun syncTextAfterDelay(
    source: MutableState<String?>,
    target: MutableState<String?>,
) {
    // The texts are compared once on entry. After 150 ms the target gets whatever source holds at
    // that moment.
    if (source.value != target.value) {
        delay(150L)
        target.value = source.value
    }
}
