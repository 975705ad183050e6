/*
 * Handles the details screen's episode picker and explore chips. The picker constructor fixes id
 * at 0 and leaves focusRequester, item and profile null. The chip constructor takes id from the
 * caller and leaves seasonNumber, firstEpisode and dRight null. Both constructors share the chip
 * mode, picker state, view model and focused-season state. Ids 1, 2 and 3 open explore in
 * episodes, cast and reviews mode, and every other id except 0 opens similar.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.screens.details.v2.DetailsExploreMode
import app.selvivia.androidtv.ui.screens.details.v2.openExplore

// Shared by two call sites: the episode picker (id 0) and the explore chips (ids 1 and up).
internal class DetailsScreenLambda29 private constructor(
    private val id: Int,
    private val focusRequester: FocusRequester?,
    private val item: LibraryItem?,
    private val profile: Profile?,
    private val seasonNumber: Int?,
    private val firstEpisode: Video?,
    private val dRight: FocusStateViewModel?,
    private val s: String,
    private val dLeft: String,
    private val detailChipMode: MutableState<DetailChipMode>,
    private val episodePickerOpen: MutableState<Int>,
    private val viewModel: DetailsViewModel,
    private val focusedSeason: MutableState<Any?>,
) : () -> Unit {

    /**
     * Chip constructor: callers pass ids from 1 upward. Id 0 selects the picker branch, which
     * reads dRight, and dRight is null here.
     */
    constructor(
        focusRequester: FocusRequester,
        item: LibraryItem?,
        viewModel: DetailsViewModel,
        s: String,
        dLeft: String,
        profile: Profile?,
        detailChipMode: MutableState<DetailChipMode>,
        episodePickerOpen: MutableState<Int>,
        focusedSeason: MutableState<Any?>,
        id: Int,
    ) : this(id, focusRequester, item, profile, null, null, null, s, dLeft, detailChipMode, episodePickerOpen, viewModel, focusedSeason)

    /**
     * Picker constructor: id is fixed at 0.
     */
    constructor(
        seasonNumber: Int?,
        firstEpisode: Video?,
        dRight: FocusStateViewModel,
        s: String,
        dLeft: String,
        detailChipMode: MutableState<DetailChipMode>,
        episodePickerOpen: MutableState<Int>,
        viewModel: DetailsViewModel,
        focusedSeason: MutableState<Any?>,
    ) : this(0, null, null, null, seasonNumber, firstEpisode, dRight, s, dLeft, detailChipMode, episodePickerOpen, viewModel, focusedSeason)

    override fun invoke() {
        when (id) {
            0 -> {
                detailChipMode.value = DetailChipMode.EPISODES
                episodePickerOpen.value = 2
                // An explicit seasonNumber wins over the first episode's season. With neither, no
                // season is selected, but the remaining steps still run.
                val season = seasonNumber ?: firstEpisode?.season
                season?.let(viewModel::selectSeason)
                dRight!!.updateDetailsLiveState(s, dLeft, 3)
                focusedSeason.value = true
            }
            // focusRequester is non-null only when built by the chip constructor, and these
            // branches depend on that.
            1 -> openExplore(item, viewModel, s, dLeft, profile, detailChipMode, episodePickerOpen, focusedSeason, DetailsExploreMode.EPISODES, focusRequester!!)
            2 -> openExplore(item, viewModel, s, dLeft, profile, detailChipMode, episodePickerOpen, focusedSeason, DetailsExploreMode.CAST, focusRequester!!)
            3 -> openExplore(item, viewModel, s, dLeft, profile, detailChipMode, episodePickerOpen, focusedSeason, DetailsExploreMode.REVIEWS, focusRequester!!)
            else -> openExplore(item, viewModel, s, dLeft, profile, detailChipMode, episodePickerOpen, focusedSeason, DetailsExploreMode.SIMILAR, focusRequester!!)
        }
    }
}
