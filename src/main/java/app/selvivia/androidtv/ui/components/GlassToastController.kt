package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds the toast that [GlassToastHost] shows. The value is snapshot state, so
 * the host recomposes when it changes; a new [show] replaces the current toast.
 */
class GlassToastController {
    /**
     * Only show can change it.
     */
    var current by mutableStateOf<GlassToastRequest?>(null)
        private set

    fun show(message: String) {
        // Every call makes a new instance, so showing the same message twice still counts as a
        // change.
        current = GlassToastRequest(message = message)
    }
}
