/*
 * Runs one of six click actions from a single function object. classId picks the branch, and the
 * seven untyped slots are cast back to the values that branch expects, so whoever builds an
 * instance must fill the slots in the order the branch reads them. Branches 0 and 2 write a
 * restart-from-the-start launch state into the player's shared _state before calling the
 * navigation callback with "_autoplay_", so the state is already set when that callback runs. The
 * remaining branches mark an episode watched, switch the details chips to similar titles, restore
 * hub rail focus, or start a takeover focus coroutine.
 */
package app.selvivia.androidtv.ui.screens.details

import android.content.Context

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.AppViewModelClearProfilePinCoroutine
import app.selvivia.androidtv.ui.components.GlassToastController
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsViewModel
import app.selvivia.androidtv.ui.screens.hub.hubPosterRowsScreenFocusRailItem
import app.selvivia.androidtv.ui.takeover.CastFocusBook
import app.selvivia.androidtv.ui.takeover.CastTakeoverContentCoroutine
import app.selvivia.androidtv.ui.takeover.ReviewsTakeoverContentCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Shared click handler; classId selects which captured body runs.
@Suppress("UNCHECKED_CAST")
class DetailsScreenLambda6(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?,
    val classId: Int,
) : () -> Unit {

    /**
     * Builds the branch-2 instance: videoId goes in the third slot and video in the fourth, the
     * order branch 2 casts them back in.
     */
    constructor(
        model: DetailsLibraryViewModel,
        meta: Meta?,
        videoId: String?,
        list: ArrayList<Video>,
        map: Map<String, String>,
        video: Video,
        function: (String, String) -> Unit,
    ) : this(model, meta, videoId, video, list, map, function, 2)

    /**
     * Builds the branch-1 instance; chipMode moves to the second slot, ahead of mediaType and
     * fallbackId, to match the casts in branch 1.
     */
    constructor(
        model: DetailsViewModel,
        mediaType: String?,
        fallbackId: String?,
        chipMode: MutableState<DetailChipMode>,
        uiState: MutableState<DetailsUiState>,
        railIndex: MutableState<Int>,
        focusRequested: MutableState<Boolean>,
    ) : this(model, chipMode, mediaType, fallbackId, uiState, railIndex, focusRequested, 1)

    /**
     * Casts to generic types such as ArrayList<Video> or MutableState<Int> only check the raw
     * class, so a wrong element or value type shows up later, where that value is used.
     */
    override fun invoke() {
        when (this.classId) {
            0 -> {
                val model = first as DetailsLibraryViewModel
                val meta = second as Meta?
                val fallbackId = third as String?
                val type = fourth as String?
                val list = fifth as ArrayList<Video>
                val map = sixth as Map<String, String>
                val function = seventh as (String, String) -> Unit
                // The meta id wins; the captured id is used only when meta or its id is null.
                val metaId = meta?.id ?: fallbackId
                // Progress clearing is launched on Dispatchers.IO in the view model's scope and
                // not awaited, so the launch state below is set without waiting for it.
                model.viewModelScope.launch(Dispatchers.IO, block = AppViewModelClearProfilePinCoroutine(model, metaId))
                // startFromBeginning = true overrides any resume position the builder derives, so
                // playback restarts.
                _state = buildAutoplayLaunchState(
                    meta = meta,
                    type = type,
                    videoId = metaId,
                    episodes = list,
                    behaviorHints = map,
                ).copy(startFromBeginning = true)
                // The title falls back to an empty string when meta is null.
                val title = meta?.name ?: ""
                function("_autoplay_", title)
            }

            1 -> {
                val model = first as DetailsViewModel
                val chipMode = second as MutableState<DetailChipMode>
                val mediaType = third as String?
                val fallbackId = fourth as String?
                val uiState = fifth as State<DetailsUiState>
                val railIndex = sixth as MutableState<Int>
                val focusRequested = seventh as MutableState<Boolean>
                // The mode is switched before any load, so the chip changes even while similar
                // titles are still being fetched.
                chipMode.value = DetailChipMode.SIMILAR
                // Loads only when nothing is cached and no load is in flight, so repeated clicks
                // do not start duplicate requests.
                if (uiState.value.similarTitles.isEmpty() && !uiState.value.similarTitlesLoading) {
                    val metaId = uiState.value.meta?.id ?: fallbackId
                    model.loadSimilarTitles(mediaType, metaId)
                }
                // Sets the rail index to 2 and raises focusRequested for whatever observes these
                // states.
                railIndex.value = 2
                focusRequested.value = true
            }

            2 -> {
                val model = first as DetailsLibraryViewModel
                val meta = second as Meta?
                val fallbackId = third as String?
                val video = fourth as Video
                val list = fifth as ArrayList<Video>
                val map = sixth as Map<String, String>
                val function = seventh as (String, String) -> Unit
                // Unlike branch 0, the meta id is passed alone, with the captured episode id given
                // separately, together with the meta's video list, or an empty list when meta is
                // null.
                val metaId = meta?.id
                model.clearEpisodeProgress(metaId, fallbackId, meta?.videos ?: emptyList())
                // A blank subtitle becomes null in the launch state instead of an empty string.
                val subtitle = formatEpisodeSubtitle(video)
                // The type is fixed to series, and videoId is the captured episode id rather than
                // the meta id.
                _state = buildAutoplayLaunchState(
                    meta = meta,
                    type = "series",
                    videoId = fallbackId,
                    episodes = list,
                    behaviorHints = map,
                    subtitle = subtitle.ifBlank { null },
                ).copy(startFromBeginning = true)
                val title = meta?.name ?: ""
                function("_autoplay_", title)
            }

            3 -> {
                val model = first as DetailsLibraryViewModel
                val meta = second as Meta?
                val fallbackType = third as String?
                val video = fourth as Video
                val seasons = fifth as List<Video>
                val controller = sixth as GlassToastController
                val context = seventh as Context
                val metaId = meta?.id
                // The meta's own type wins over the captured fallback type.
                val metaType = meta?.type ?: fallbackType
                val string = meta?.name ?: ""
                val string2 = meta?.poster
                // An episode with no id is passed as an empty string.
                val string3 = video.id ?: ""
                val derivedAge = meta?.derivedAge
                model.markEpisodeWatched(metaId, metaType, string, string2, string3, seasons, derivedAge)
                // The toast is shown right after the call returns, whatever markEpisodeWatched
                // did.
                val string4 = context.getString(R.string.toast_episode_marked_watched)
                controller.show(string4)
            }

            4 -> {
                val model = first as HubPosterRowsViewModel
                val overlayVisible = second as MutableState<Boolean>
                val railItemIndex = third as MutableIntState
                val requesters = fourth as List<FocusRequester>
                val scope = fifth as CoroutineScope
                val railState = sixth as MutableState<Int>
                val listState = seventh as LazyListState
                // Hides the overlay and unhides the rail before refocusing the remembered rail
                // item.
                overlayVisible.value = false
                model.railHidden = false
                hubPosterRowsScreenFocusRailItem(requesters, scope, railState, listState, railItemIndex.intValue)
            }

            5 -> {
                val scope = first as CoroutineScope
                val book = second as CastFocusBook
                val requesters = third as List<FocusRequester>
                val gridState = fourth as LazyGridState
                val focusedIndex = fifth as MutableState<Int>
                val castItems = sixth as List<Any?>
                val crewItems = seventh as List<Any?>
                // Focus restoration runs as a coroutine in the captured scope instead of inside
                // the click.
                scope.launch(
                    block = CastTakeoverContentCoroutine(book, requesters, gridState, focusedIndex, castItems, crewItems),
                )
            }

            else -> {
                val scope = first as CoroutineScope
                val selection = second as MutableState<Any?>
                val focusedIndex = third as MutableState<Int>
                val requesters = fourth as List<FocusRequester>
                val gridState = fifth as LazyGridState
                val requester = sixth as FocusRequester
                val reviews = seventh as List<Any?>
                // Clears the current selection before the coroutine restores focus in the reviews
                // grid.
                selection.value = null
                scope.launch(
                    block = ReviewsTakeoverContentCoroutine(focusedIndex, requesters, gridState, requester, reviews),
                )
            }
        }
    }
}
