/*
 * Builds a trailer launch state from the currently loaded details meta, stores it in the shared
 * SubtitleStateKt._state, and then calls onLaunch. When no meta is loaded, it neither writes state
 * nor calls onLaunch. Both classId branches run the same steps.
 */
package app.selvivia.androidtv.ui.screens.details

import android.content.Context
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.ui.player.SubtitleStateKt

public class DetailsScreenKtExternalSyntheticLambda51 /* synthetic */ (
    val context: Context,
    val detailsType: String?,
    val detailsId: String?,
    val launchItems: ArrayList<*>,
    val launchExtras: Map<*, *>,
    val onLaunch: () -> Unit,
    val uiState: MutableState<*>,
    val classId: Int,
) : () -> Any? {
    public override operator fun invoke(): Any? {
        when (classId) {
            0 -> {
                val meta: Meta? = (uiState.value as DetailsUiState).meta
                if (meta != null) {
                    val name = meta.name
                    // Only a meta whose type is exactly "series" uses the selected season. A movie
                    // gets null here and so the plain title, while a series with selectedSeason 2
                    // gets the season title built from the name and 2.
                    val season = if (meta.type == "series") (uiState.value as DetailsUiState).selectedSeason else null
                    val title = if (season != null) {
                        context.getString(R.string.details_trailer_title_season, name, season)
                    } else {
                        context.getString(R.string.details_trailer_title, name)
                    }
                    // The state is written before onLaunch runs, and the same season and title
                    // passed here also go into the trailer state.
                    SubtitleStateKt._state = SubtitleStateKt.buildDetailsTrailerLaunchState(
                        meta, detailsType, detailsId, season, title, launchItems, launchExtras
                    )
                    onLaunch.invoke()
                }
                return Unit
            }

            else -> {
                // Any classId other than 0 runs the same steps as branch 0.
                val meta: Meta? = (uiState.value as DetailsUiState).meta
                if (meta != null) {
                    val name = meta.name
                    val season = if (meta.type == "series") (uiState.value as DetailsUiState).selectedSeason else null
                    val title = if (season != null) {
                        context.getString(R.string.details_trailer_title_season, name, season)
                    } else {
                        context.getString(R.string.details_trailer_title, name)
                    }
                    SubtitleStateKt._state = SubtitleStateKt.buildDetailsTrailerLaunchState(
                        meta, detailsType, detailsId, season, title, launchItems, launchExtras
                    )
                    onLaunch.invoke()
                }
                return Unit
            }
        }
    }
}
