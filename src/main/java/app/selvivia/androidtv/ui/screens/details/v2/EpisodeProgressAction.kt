/*
 * Runs one of two episode actions on the library view model, then shows a matching toast. As a ()
 * -> Unit it fits any no-argument callback, with every input captured at construction.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import android.content.Context

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.GlassToastController
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel

class EpisodeProgressAction(
    private val classId: Int,
    private val model: DetailsLibraryViewModel,
    private val meta: Meta?,
    private val video: Video,
    private val id: List<String>,
    private val controller: GlassToastController,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // classId 0 clears progress; any other value, such as 1 or -1, marks the episode
        // unwatched.
        when (classId) {
            0 -> {
                // A null meta passes a null id, and a null video id becomes an empty string.
                model.clearEpisodeProgress(meta?.id, video.id.orEmpty(), id)
                controller.show(context.getString(R.string.toast_progress_cleared))
            }
            else -> {
                model.markEpisodeUnwatched(meta?.id, video.id.orEmpty(), id)
                controller.show(context.getString(R.string.toast_episode_marked_unwatched))
            }
        }
    }
}
