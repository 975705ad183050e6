package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class GlassConfirmController {
    /**
     * Both are Compose state, so reads in composition recompose when they change.
     */
    var pending by mutableStateOf<GlassConfirmRequest?>(null)
    var active by mutableStateOf<GlassConfirmRequest?>(null)
    private var suppressed = emptyList<String>()

    /** Confirms [request] at once if its key is suppressed; otherwise marks it pending. */
    fun arm(request: GlassConfirmRequest) {
        // A suppressed key runs the confirmation immediately and leaves pending as it was.
        if (request.suppressKey in suppressed) {
            request.onConfirm()
            return
        }
        pending = request
    }

}
