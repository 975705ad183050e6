/*
 * Turns an integer action code into a one-argument function over an IMDb id. Each call starts one
 * library operation in the view model's scope on the IO dispatcher, then shows a fixed toast
 * without waiting for that operation.
 */
package app.selvivia.androidtv.ui

import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.ui.components.GlassToastController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImdbIdActionAndToast(
    private val model: LibraryViewModel,
    private val controller: GlassToastController,
    private val toastMessage: String,
    private val action: Int
) : (String) -> Unit {
    // The action selects which library operation runs for the given IMDb id.
    override fun invoke(imdbId: String) {
        // Code 0 runs mutateMutexBlock. Code 1 runs dropShowBlock with action 1, and code 2 runs
        // it with action 0. Any other value, negatives included, runs hideTitleBlock.
        when(action) {
            0 -> {
                model.viewModelScope.launch(Dispatchers.IO) {
                    mutateMutexBlock(model, imdbId)
                }
                controller.show(toastMessage)
            }
            1 -> {
                model.viewModelScope.launch(Dispatchers.IO) {
                    dropShowBlock(model, imdbId, action = 1)
                }
                controller.show(toastMessage)
            }
            2 -> {
                model.viewModelScope.launch(Dispatchers.IO) {
                    dropShowBlock(model, imdbId, action = 0)
                }
                controller.show(toastMessage)
            }
            else -> {
                model.viewModelScope.launch(Dispatchers.IO) {
                    hideTitleBlock(model, imdbId)
                }
                controller.show(toastMessage)
            }
        }
    }
}
