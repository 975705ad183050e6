/*
 * A single callable that runs one of three actions chosen by classId, drawing on ten untyped slots
 * that each branch casts to the types it needs. Branch 0 starts autoplay of a series episode: it
 * commits focus state, clears that episode's progress, writes a launch state into the shared
 * SubtitleStateKt._state and then navigates. Branch 1 handles a poster context-menu entry by
 * sending it to navigation, watchlist, library, hide-confirmation or verdict actions. Any other
 * classId moves search-screen focus to whichever left region is active, using the slot order set
 * by the secondary constructor.
 */
package app.selvivia.androidtv.ui.screens.details

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.SeriesPlaybackState
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.HiddenActions
import app.selvivia.androidtv.ui.LibraryActions
import app.selvivia.androidtv.ui.PosterContextNavActions
import app.selvivia.androidtv.ui.RecommendationVerdictActions
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.GlassConfirmController
import app.selvivia.androidtv.ui.components.GlassConfirmRequest
import app.selvivia.androidtv.ui.components.PosterMenuEntry
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.SubtitleStateKt
import app.selvivia.androidtv.ui.screens.search.LeftRegion
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreenKt
import kotlin.collections.emptyList
import kotlinx.coroutines.CoroutineScope

/**
 * What each slot holds depends on classId, because invoke casts them by position. A value stored
 * in the wrong slot throws ClassCastException only when invoke runs, not when the object is built.
 */
public class DetailsScreenKtExternalSyntheticLambda5 /* synthetic */ (
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?,
    val eighth: Any?,
    val ninth: Any?,
    val tenth: Any?,
    val classId: Int,
) : () -> Any? {

    /**
     * Stores leftRegion in the tenth slot and moves every other argument up one slot, with classId
     * fixed at 2. The else branch of invoke reads them back in exactly this order.
     */
    constructor(
        leftRegion: MutableState<*>,
        keyIndex: MutableIntState,
        keys: List<*>,
        actionIndex: MutableIntState,
        actions: List<*>,
        suggestionIndex: MutableIntState,
        suggestions: List<*>,
        scope: CoroutineScope,
        suggestionFocusState: MutableState<*>,
        listState: LazyListState,
    ) : this(
        keyIndex,
        keys,
        actionIndex,
        actions,
        suggestionIndex,
        suggestions,
        scope,
        suggestionFocusState,
        listState,
        leftRegion,
        2,
    )

    @Suppress("UNCHECKED_CAST")
    public override operator fun invoke(): Any? {
        // Only 0 and 1 have their own branches; every other classId, including the 2 set by the
        // secondary constructor, falls to the search-focus branch.
        when (classId) {
            0 -> {
                val video = first as Video?
                val playbackState = second as SeriesPlaybackState?
                val focusStateViewModel = third as FocusStateViewModel
                val detailsType = fourth as String?
                val detailsId = fifth as String?
                val libraryViewModel = sixth as DetailsLibraryViewModel
                val launchItems = seventh as ArrayList<*>
                val launchExtras = eighth as Map<*, *>
                val navigate = ninth as (String, String) -> Unit
                val uiState = tenth as MutableState<*>
                // The video's id wins over the saved episode id. For example, with video null and
                // playbackState.episodeId "e5", episodeId is "e5". If neither exists, nothing is
                // committed, cleared or launched.
                val episodeId = video?.id ?: playbackState?.episodeId ?: return Unit
                focusStateViewModel.commitDetailsState(detailsType, detailsId)
                val meta: Meta? = (uiState.value as DetailsUiState).meta
                // With no loaded meta, the screen's own detailsId and an empty video list are
                // passed on instead.
                val metaId = meta?.id ?: detailsId
                val videos = meta?.videos ?: emptyList()
                // Progress is cleared before the launch state is built, so the episode is not left
                // with stale progress when playback begins.
                libraryViewModel.clearEpisodeProgress(metaId, episodeId, videos)
                // Prefer the formatted episode subtitle, falling back to the saved episode label
                val subtitle = video?.let { SubtitleStateKt.formatEpisodeSubtitle(it) }?.takeIf { it.isNotBlank() }
                    ?: playbackState?.episodeLabel?.takeIf { it.isNotBlank() }
                // The state is stored in the shared SubtitleStateKt._state before navigate runs,
                // and the media type is fixed to "series" whatever detailsType holds.
                SubtitleStateKt._state = PlayerLaunchState.`copy$default`(
                    SubtitleStateKt.`buildAutoplayLaunchState$default`(
                        meta, "series", episodeId, launchItems, launchExtras, subtitle,
                        null, null, null, null, null, 4032
                    ),
                    null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null, false, true, null, null,
                    null, null, null, -2097153, 3
                )
                // Navigates with the fixed "_autoplay_" key and the show name, or an empty string
                // when no meta is loaded.
                navigate.invoke("_autoplay_", meta?.name ?: "")
                return Unit
            }

            // Two previews are used. preview supplies the type and id for navigation, hiding and
            // verdicts, and targetPreview supplies the id and fields for watchlist and
            // watched-state changes.
            1 -> {
                val entry = first as PosterMenuEntry
                val navActions = second as PosterContextNavActions
                val preview = third as MetaPreview
                val type = preview.type
                val id = preview.id
                val targetPreview = fourth as MetaPreview
                val watchlistActions = fifth as WatchlistActions
                val libraryActions = sixth as LibraryActions
                val confirmController = seventh as GlassConfirmController
                val context = eighth as Context
                val hiddenActions = ninth as HiddenActions
                val verdictActions = tenth as RecommendationVerdictActions
                // Selection goes by the ordinal of entry.kind, so reordering that enum changes
                // which action runs. Ordinals 3, 4, 8, 9 and anything above 12 do nothing here.
                when (entry.kind.ordinal) {
                    // A null type or id is passed on as an empty string rather than skipping the
                    // action.
                    0 -> navActions.viewDetails.invoke(type ?: "", id ?: "", preview)
                    1 -> navActions.playTrailer.invoke(type ?: "", id ?: "", preview)
                    2 -> {
                        // Watchlist and library actions are skipped without notice when the target
                        // preview has no id.
                        val targetId = targetPreview.id
                        if (targetId != null) {
                            watchlistActions.removeFromWatchlist.invoke(targetId)
                        }
                    }
                    5 -> {
                        val targetId = targetPreview.id
                        if (targetId != null) {
                            // Ordinals 5 and 7 both call markAsUnwatched and differ only in this
                            // flag, true here and false under ordinal 7.
                            libraryActions.markAsUnwatched.invoke(targetId, true)
                        }
                    }
                    6 -> {
                        val targetId = targetPreview.id
                        if (targetId != null) {
                            libraryActions.markAsWatched.invoke(
                                targetId,
                                targetPreview.type ?: "",
                                targetPreview.name ?: "",
                                targetPreview.poster,
                                targetPreview.derivedAge
                            )
                        }
                    }
                    7 -> {
                        val targetId = targetPreview.id
                        if (targetId != null) {
                            libraryActions.markAsUnwatched.invoke(targetId, false)
                        }
                    }
                    10 -> {
                        // Hiding rejects blank ids as well as null ones, while the verdict entries
                        // below accept any non-null id.
                        val hideId = id?.takeIf { it.isNotBlank() }
                        if (hideId != null) {
                            val title = context.getString(R.string.context_menu_hide)
                            val message = context.getString(R.string.hide_confirm_message)
                            val action = context.getString(R.string.hide_confirm_action)
                            // Nothing is hidden yet. The confirm controller is armed with a
                            // request tagged "hide_title", and the hide runs only through this
                            // callback, which holds hiddenActions and hideId.
                            val onConfirm = `Recomposer$$ExternalSyntheticLambda6`(hiddenActions, 22, hideId)
                            confirmController.arm(GlassConfirmRequest(title, message, action, "hide_title", onConfirm))
                        }
                    }
                    11 -> if (id != null) {
                        // Ordinal 11 sets verdict 1 for the id and ordinal 12 sets verdict 0.
                        verdictActions.set.invoke(id, 1)
                    }
                    12 -> if (id != null) {
                        verdictActions.set.invoke(id, 0)
                    }
                    else -> {}
                }
                return Unit
            }

            else -> {
                // leftRegion is read from the tenth slot, matching where the secondary constructor
                // stores it.
                val leftRegion = tenth as MutableState<*>
                val keyIndex = first as MutableIntState
                val keys = second as List<*>
                val actionIndex = third as MutableIntState
                val actions = fourth as List<*>
                val suggestionIndex = fifth as MutableIntState
                val suggestions = sixth as List<*>
                val scope = seventh as CoroutineScope
                val suggestionFocusState = eighth as MutableState<*>
                val listState = ninth as LazyListState
                // Region ordinal 0 focuses the key at keyIndex, 1 the action at actionIndex, and 2
                // the suggestion at suggestionIndex. The suggestion case also receives the scope,
                // focus state and list state. Any other ordinal throws
                // NoWhenBranchMatchedException.
                when ((leftRegion.value as LeftRegion).ordinal) {
                    0 -> NativeSearchScreenKt.`NativeSearchScreen$focusKey`(keyIndex.intValue, keys)
                    1 -> NativeSearchScreenKt.`NativeSearchScreen$focusAction`(actionIndex.intValue, actions)
                    2 -> NativeSearchScreenKt.`NativeSearchScreen$focusSuggestion`(
                        suggestions,
                        scope,
                        suggestionFocusState,
                        listState,
                        suggestionIndex.intValue
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
                return Unit
            }
        }
    }
}
