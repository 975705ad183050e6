/*
 * Marks one season as watched through the library view model, using fields of the details meta,
 * and then shows a confirmation toast. The season number is accepted by the constructor but not
 * stored, so the season is identified only by seasonVideos. Both classId branches behave the same.
 */
package app.selvivia.androidtv.ui.screens.details

import android.content.Context
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.ui.components.GlassToastController
import kotlin.collections.emptyList

public class DetailsScreenKtExternalSyntheticLambda52 /* synthetic */ (
    val libraryViewModel: DetailsLibraryViewModel,
    val meta: Meta?,
    val fallbackType: String?,
    // Accepted but not kept
    season: Int,
    val seasonVideos: ArrayList<*>,
    val toastController: GlassToastController,
    val context: Context,
    val classId: Int,
) : () -> Any? {
    public override operator fun invoke(): Any? {
        when (classId) {
            0 -> {
                val id = meta?.id
                // A null meta is allowed. The type then comes from fallbackType, the name becomes
                // an empty string, and a null id, poster and age are passed on as they are.
                val type = meta?.type ?: fallbackType
                val name = meta?.name ?: ""
                val poster = meta?.poster
                val videos = meta?.videos ?: emptyList()
                val derivedAge = meta?.derivedAge
                // Both the season's videos and the meta's full video list are passed, with the
                // full list empty when no meta is loaded.
                libraryViewModel.markSeasonWatched(id, type, name, poster, seasonVideos, videos, derivedAge)
                // The toast is shown as soon as markSeasonWatched returns, and no result is
                // checked.
                toastController.show(context.getString(R.string.toast_season_marked_watched))
            }

            else -> {
                // Any classId other than 0 repeats branch 0 unchanged.
                val id = meta?.id
                val type = meta?.type ?: fallbackType
                val name = meta?.name ?: ""
                val poster = meta?.poster
                val videos = meta?.videos ?: emptyList()
                val derivedAge = meta?.derivedAge
                libraryViewModel.markSeasonWatched(id, type, name, poster, seasonVideos, videos, derivedAge)
                toastController.show(context.getString(R.string.toast_season_marked_watched))
            }
        }
        return Unit
    }
}
