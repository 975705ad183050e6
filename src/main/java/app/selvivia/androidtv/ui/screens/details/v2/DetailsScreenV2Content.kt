/*
 * Captures every argument that DetailsScreenV2 needs, so the details screen can be run later as a
 * composable that takes a Composer and change flags. The constructor fields go through unchanged
 * under the same parameter names. At call time the only work is computing the change flags and
 * passing the caller's composer along. The library state flow and the nullable library view model
 * travel with the callbacks, so they stay paired with the same profile and meta id.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel

import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the profile, meta id and type, the two repositories, about twenty navigation and focus
 * callbacks, the library state flow, a modifier and an optional view model; none of them is
 * changed after construction.
 */
private class DetailsScreenV2Content(
    private val profile: Profile,
    private val metaId: String,
    private val metaType: String,
    private val addonRepository: AddonRepository,
    private val metaRepository: MetaRepository,
    private val onSelectVideo: (Video, Int) -> Unit,
    private val onBack: () -> Unit,
    private val onEpisode: (Video) -> Unit,
    private val onStreamPick: (Video) -> Unit,
    private val onPlayer: (String, String, String) -> Unit,
    private val onAddonAction: (String) -> Unit,
    private val onLibraryAction: (String, String) -> Unit,
    private val onDetailsCard: (String, String, String) -> Unit,
    private val onMenu: (String, String) -> Unit,
    private val onRetry: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onFocusLane: (String) -> Unit,
    private val onFocusItem: (Int) -> Unit,
    private val libraryState: StateFlow<LibraryState>,
    private val onCast: (Meta) -> Unit,
    private val onTrailer: (Meta) -> Unit,
    private val onSubtitle: (String) -> Unit,
    private val modifier: Modifier,
    private val libraryViewModel: DetailsLibraryViewModel?
) : (Composer, Int) -> Unit {
    /**
     * The composer is used as given, so DetailsScreenV2 is composed in whichever composition calls
     * this.
     */
    public override operator fun invoke(composer: Composer, changed: Int) {
        val composable = composer
        // The incoming changed argument is not read here; the flags passed on come from
        // updateChangedFlags applied to a fixed constant, so they are the same on every call.
        val changedFlags = updateChangedFlags(36865)
        // Every argument is passed by name, so reordering the constructor fields cannot swap
        // callbacks that share a type, such as onPlayer and onDetailsCard or onLibraryAction and
        // onMenu.
        DetailsScreenV2(
            profile = profile,
            metaId = metaId,
            metaType = metaType,
            addonRepository = addonRepository,
            metaRepository = metaRepository,
            onSelectVideo = onSelectVideo,
            onBack = onBack,
            onEpisode = onEpisode,
            onStreamPick = onStreamPick,
            onPlayer = onPlayer,
            onAddonAction = onAddonAction,
            onLibraryAction = onLibraryAction,
            onDetailsCard = onDetailsCard,
            onMenu = onMenu,
            onRetry = onRetry,
            onRefresh = onRefresh,
            onFocusLane = onFocusLane,
            onFocusItem = onFocusItem,
            libraryState = libraryState,
            onCast = onCast,
            onTrailer = onTrailer,
            onSubtitle = onSubtitle,
            modifier = modifier,
            libraryViewModel = libraryViewModel,
            composer = composable,
            changed = changedFlags
        )
        return kotlin.Unit
    }
}
