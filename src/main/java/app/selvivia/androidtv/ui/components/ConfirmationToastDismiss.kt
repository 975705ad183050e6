package app.selvivia.androidtv.ui.components

import kotlinx.coroutines.delay

// Dismisses the toast 2.5 seconds after a message is shown.
suspend fun confirmationToastDismiss(
    message: String?,
    onDismiss: () -> Unit,
) {
    // A null message shows nothing, so nothing is dismissed.
    if (message != null) {
        delay(2500)
        onDismiss()
    }
}
