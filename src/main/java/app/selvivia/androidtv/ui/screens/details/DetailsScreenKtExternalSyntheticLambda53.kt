/*
 * Marks one season as unwatched by starting a coroutine on the library view model's scope with the
 * IO dispatcher, passing the meta id, the season number and the meta's videos. The toast is shown
 * right after the launch call, so it appears before the background work finishes. Both classId
 * branches behave the same.
 */
package app.selvivia.androidtv.ui.screens.details

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.playback.remote.`RemoteServer$serve$2$2`
import app.selvivia.androidtv.ui.components.GlassToastController
import kotlin.collections.emptyList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class DetailsScreenKtExternalSyntheticLambda53 /* synthetic */ (
    val libraryViewModel: DetailsLibraryViewModel,
    val meta: Meta?,
    val season: Int,
    val toastController: GlassToastController,
    val context: Context,
    val classId: Int,
) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    public override operator fun invoke(): Any? {
        when (classId) {
            0 -> {
                val id = meta?.id
                val videos = meta?.videos ?: emptyList()
                // Without a meta id no work is started, yet the unwatched toast below is still
                // shown.
                if (id != null) {
                    // Clears the season's progress off the main thread
                    libraryViewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = `RemoteServer$serve$2$2`(libraryViewModel, id, season, videos, null)
                            as suspend CoroutineScope.() -> Unit
                    )
                }
                // launch returns without waiting, so this toast does not mean the progress has
                // already been cleared.
                toastController.show(context.getString(R.string.toast_season_marked_unwatched))
                return Unit
            }

            else -> {
                // Any classId other than 0 repeats branch 0 unchanged.
                val id = meta?.id
                val videos = meta?.videos ?: emptyList()
                if (id != null) {
                    libraryViewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = `RemoteServer$serve$2$2`(libraryViewModel, id, season, videos, null)
                            as suspend CoroutineScope.() -> Unit
                    )
                }
                toastController.show(context.getString(R.string.toast_season_marked_unwatched))
                return Unit
            }
        }
    }
}
