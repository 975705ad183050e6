/*
 * Clears an item's watch progress through the view model, using the meta id, the captured video id
 * and the meta's videos (an empty list when meta is null), then shows the progress-cleared toast;
 * both classId values run the same steps.
 */
package app.selvivia.androidtv.ui.screens.details

import android.content.Context

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.ui.components.GlassToastController

class DetailsScreenLambda60(
    val model: DetailsLibraryViewModel,
    val meta: Meta?,
    val videoId: String?,
    val controller: GlassToastController,
    val context: Context,
    val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (this.classId) {
            0 -> {
                val metaId = this.meta?.id
                model.clearEpisodeProgress(metaId, videoId, meta?.videos ?: emptyList())
                // The toast is shown right after the call, without waiting for any result.
                this.controller.show(this.context.getString(R.string.toast_progress_cleared))
            }

            else -> {
                val metaId = this.meta?.id
                model.clearEpisodeProgress(metaId, videoId, meta?.videos ?: emptyList())
                this.controller.show(this.context.getString(R.string.toast_progress_cleared))
            }
        }
    }
}
