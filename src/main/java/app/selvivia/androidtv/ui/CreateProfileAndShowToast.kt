/*
 * Wraps a profile-creation call as a five-argument function value: each call starts the work in
 * the view model's scope on the IO dispatcher and then shows a fixed toast.
 */
package app.selvivia.androidtv.ui

import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.ui.components.GlassToastController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreateProfileAndShowToast(
    private val model: LibraryViewModel,
    private val controller: GlassToastController,
    private val toastMessage: String,
) : (String, String, String, String?, Int?) -> Unit {
    override fun invoke(
        imdbId: String,
        type: String,
        name: String,
        seasonLabel: String?,
        episodeLabel: Int?,
    ) {
        model.viewModelScope.launch(Dispatchers.IO) {
            createProfileBlock(model, imdbId, type, name, seasonLabel, episodeLabel)
        }
        // This runs as soon as launch returns, so the toast does not wait for the background block
        // to finish.
        controller.show(toastMessage)
    }
}
