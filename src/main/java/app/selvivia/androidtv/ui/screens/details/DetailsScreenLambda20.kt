/*
 * Packs the captured values of two unrelated click handlers into one function object. The primary
 * constructor is private, and each public constructor fills only its own half, leaving the other
 * half null. invoke dispatches on id, and its !! operators depend on that pairing: reading the
 * other half's fields throws NullPointerException. The episode ids commit the season and episode,
 * then either play the given video or build a series autoplay state into the shared _state. Every
 * other id launches a coroutine that restores focus in the streams list.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.takeover.StreamsFocusBook

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shared by two call sites: episode playback (ids 0 and 1) and the streams focus restore (id 2).
internal class DetailsScreenLambda20 private constructor(
    private val id: Int,
    val dRight: FocusStateViewModel?,
    private val season: String?,
    private val number: String?,
    private val markAsUnwatched: Video?,
    private val onPlayVideo: ((Video) -> Unit)?,
    private val movie: Meta?,
    private val publicId: String?,
    private val strings: ArrayList<*>?,
    private val start: Map<*, *>?,
    private val dLeft: String?,
    private val onAutoplay: ((String, String) -> Unit)?,
    private val scope: CoroutineScope?,
    private val focusBook: StreamsFocusBook?,
    private val focusState: MutableState<*>?,
    private val onFocused: (() -> Unit)?,
    private val streamsListState: LazyListState?,
    private val streams: List<*>?,
    private val focusRequester: FocusRequester?,
    private val groups: List<*>?,
    private val selectedState: MutableState<*>?,
    private val outerListState: LazyListState?,
    private val focusMap: SnapshotStateMap<*, *>?,
) : () -> Unit {

    /**
     * Episode constructor: the caller supplies id, and ids 0 and 1 run the same steps; any other
     * id reaches the streams branch, whose fields are null here.
     */
    constructor(
        dRight: FocusStateViewModel,
        season: String,
        number: String,
        markAsUnwatched: Video?,
        onPlayVideo: (Video) -> Unit,
        movie: Meta?,
        publicId: String,
        strings: ArrayList<*>,
        start: Map<*, *>,
        dLeft: String,
        onAutoplay: (String, String) -> Unit,
        id: Int,
    ) : this(
        id, dRight, season, number, markAsUnwatched, onPlayVideo, movie, publicId, strings, start, dLeft, onAutoplay,
        null, null, null, null, null, null, null, null, null, null, null,
    )

    /**
     * Streams constructor: id is fixed at 2 and every episode field is null.
     */
    constructor(
        scope: CoroutineScope,
        focusBook: StreamsFocusBook,
        focusState: MutableState<*>,
        onFocused: () -> Unit,
        streamsListState: LazyListState,
        streams: List<*>,
        focusRequester: FocusRequester,
        groups: List<*>,
        selectedState: MutableState<*>,
        outerListState: LazyListState,
        focusMap: SnapshotStateMap<*, *>,
    ) : this(
        2, null, null, null, null, null, null, null, null, null, null, null,
        scope, focusBook, focusState, onFocused, streamsListState, streams, focusRequester, groups, selectedState,
        outerListState, focusMap,
    )

    override fun invoke() {
        when (id) {
            1 -> {
                // The season and episode are committed before either playback path, so the view
                // model holds the chosen episode whichever path runs.
                dRight!!.commitDetailsState(season!!, number!!)
                // A non-null markAsUnwatched is the video passed to onPlayVideo. When it is null,
                // the code falls back to series autoplay of publicId.
                if (markAsUnwatched != null) {
                    onPlayVideo!!(markAsUnwatched)
                } else {
                    // dLeft becomes the subtitle only when it is not blank; a value of "  " passes
                    // null instead.
                    _state = buildAutoplayLaunchState(movie, "series", publicId!!, strings!!, start!!, dLeft!!.takeIf { it.isNotBlank() })
                    onAutoplay!!("_autoplay_", movie?.name ?: "")
                }
            }
            // Same steps as id 1.
            0 -> {
                dRight!!.commitDetailsState(season!!, number!!)
                if (markAsUnwatched != null) {
                    onPlayVideo!!(markAsUnwatched)
                } else {
                    _state = buildAutoplayLaunchState(movie, "series", publicId!!, strings!!, start!!, dLeft!!.takeIf { it.isNotBlank() })
                    onAutoplay!!("_autoplay_", movie?.name ?: "")
                }
            }
            // The restore runs in a new coroutine on scope, so invoke returns without waiting for
            // it.
            2 -> scope!!.launch {
                restoreStreamsFocus(focusBook!!, focusState!!, onFocused!!, streamsListState!!, streams!!, focusRequester!!, groups!!, selectedState!!, outerListState!!, focusMap!!)
            }
            else -> scope!!.launch {
                restoreStreamsFocus(focusBook!!, focusState!!, onFocused!!, streamsListState!!, streams!!, focusRequester!!, groups!!, selectedState!!, outerListState!!, focusMap!!)
            }
        }
    }
}
