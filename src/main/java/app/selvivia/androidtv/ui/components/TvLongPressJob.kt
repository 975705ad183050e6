package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

// Fires the long press after the select key has been held for 500 ms
suspend fun tvLongPressJob(onLongPress: () -> Unit, longPressTriggered: MutableState<Boolean>, pressJob: MutableState<Job?>) {
    // If the key is released early, the job is cancelled during this delay and the long press
    // never fires.
    delay(500L)
    longPressTriggered.value = true
    onLongPress()
    // The true flag still blocks a new job until KeyUp resets it.
    pressJob.value = null
}
