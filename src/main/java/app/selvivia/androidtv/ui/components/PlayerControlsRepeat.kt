package app.selvivia.androidtv.ui.components

import kotlinx.coroutines.delay

/** Calls [onRepeat] after 400 ms, then every 50 ms until cancelled. */
internal suspend fun repeatWhileHeld(onRepeat: () -> Unit) {
    delay(400)
    // Ends only when the coroutine is cancelled, which surfaces at delay.
    while (true) {
        onRepeat()
        delay(50)
    }
}

/** Calls [onRepeat] once after 1.5 s. */
internal suspend fun repeatOnceAfterDelay(onRepeat: () -> Unit) {
    delay(1_500)
    onRepeat()
}
