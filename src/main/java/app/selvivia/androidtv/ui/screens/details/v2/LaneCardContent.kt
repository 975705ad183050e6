/*
 * Builds one lane card on the details screen: a padded column node holding a button group and an
 * explore area, both passed to CardSpan. Each recomposition first works out a primary play button
 * config from the movie, series or generic case. For movies that config can carry resume time, and
 * for series it can describe an in-progress, next-up or first episode. Click handlers and the
 * glass backdrop are cached in the composer's remembered slots and rebuilt only when their inputs
 * change. The extra bottom lift of the explore area depends on whether that play config exists and
 * whether its url is null.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.DpKt
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SeriesPlaybackState
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.LibraryActions
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.GlassBackdrop
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.screens.details.DetailsScreenLambda10
import app.selvivia.androidtv.ui.screens.details.DetailsScreenLambda15
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.StreamsTarget

import coil.decode.DecodeUtils
import coil.util._Collections

import kotlinx.coroutines.CoroutineScope

import okhttp3.Request

// Content for one lane card.
//
// NOT a @Composable function: it's a class implementing Function3<BoxScope,
// GapComposer, Int, Unit>, and invoke()'s body contains the composable logic.

class LaneCardContent(
    val preview: MetaPreview?,
    val type: String,
    val item: LibraryItem?,
    val isSeries: Boolean,
    val canPlay: Boolean,
    val episodes: List<Video>?,
    val targetType: String,
    val fallbackId: String,
    val streamList: ArrayList<*>,
    val extras: Map<*, *>,
    val onSelect: Function2<*, *, *>,
    val libraryActions: LibraryActions,
    val seriesPlayback: SeriesPlaybackState?,
    val currentVideo: Video?,
    val onVideoSelected: (Video?) -> Unit,
    val firstVideo: Video?,
    val detailsState: MutableState<DetailsUiState>,
    val isInWatchlist: Boolean,
    val viewModel: DetailsViewModel,
    val playFocus: FocusRequester,
    val showHeader: Boolean,
    val showFooter: Boolean,
    val title: String,
    val watchlistActions: WatchlistActions?,
    val watchlistFocus: FocusRequester,
    val itemFocus: FocusRequester,
    val focusedItem: MutableState<String?>,
    val expanded: MutableState<Boolean>,
    val profile: Profile?,
    val headerFocus: FocusRequester,
    val bodyFocus: FocusRequester,
    val footerFocus: FocusRequester,
    val visibleState: MutableState<Boolean?>,
    val heightState: MutableState<*>,
    val animationDuration: Long,
    val scope: CoroutineScope,
    val progress: Animatable<*, *>,
    val episodeFocus: FocusRequester,
    val seasonFocus: FocusRequester,
    val onBack: Function0<Unit>,
    val castFocus: FocusRequester,
    val trailerFocus: FocusRequester,
    val reviewFocus: FocusRequester,
    val infoFocus: FocusRequester,
    val onItemClick: (String) -> Unit,
    val similarFocus: FocusRequester,
    val recommendFocus: FocusRequester,
    val menuState: MutableState<Boolean>,
    val dialogState: MutableState<Boolean>,
    val toastState: MutableState<Boolean>,
    val sheetState: MutableState<Boolean>,
) : Function3<BoxScope, GapComposer, Int, Unit> {

    // Called by the parent composable with the BoxScope and its dirty flags; it either emits the
    // column and its children or skips the whole group when the caller reports nothing changed.
    override fun invoke(boxScope: BoxScope, composer: GapComposer, dirty: Int) {
        // The skip decision comes entirely from the caller's dirty bits; when it says no work is
        // needed, control jumps to skipToGroupEnd and none of the state below is read.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x11) != 16)) {
            // Column node padded by LANE_CARD_PADDING
            val start = Alignment.Start
            // The padding is applied on all sides of the card column by this single modifier, so
            // changing LANE_CARD_PADDING moves every child the same way.
            val modifier = OffsetKt.padding_3ABfNKs(Modifier, LANE_CARD_PADDING)
            // Children stack from the top and align to the start edge; the policy is looked up
            // through the composer so it is remembered across recompositions.
            val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, start, composer, 48)
            // The key hash, composition locals and materialized modifier are gathered before the
            // node starts because the setters below write them straight into the node.
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materializedModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
            val constructor = ComposeUiNode.Constructor
            // Opens the reusable node group that must be closed by composer.end(true) at the end
            // of this branch; skipping that end call would leave the slot table unbalanced.
            composer.startReusableNode()
            // On first composition (inserting) a fresh layout node is created; on later passes the
            // existing node is reused and only its properties are updated.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            // The setters only write when the value differs from what the node already holds, so
            // reusing the node does not redo layout work for unchanged values.
            Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Stack.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Stack.set_impl(composer, materializedModifier, ComposeUiNode.SetModifier)

            // Reading the state's value during composition makes this card recompose whenever the
            // details state is replaced.
            val meta = detailsState.value.meta
            val empty = Composer.Empty
            // Standard remember pattern: the backdrop object is rebuilt only when the preview
            // background changes or the slot is still empty, otherwise the cached instance is
            // reused.
            val backdropChanged = composer.changed(preview?.background)
            var backdropValue = composer.rememberedValue()
            if (backdropChanged || backdropValue === empty) {
                backdropValue = GlassBackdrop(preview?.background)
                composer.updateRememberedValue(backdropValue)
            }
            val glassBackdrop = backdropValue as GlassBackdrop

            // Resume is offered only for movies that have a library item with a positive time
            // offset; a series or a movie never started gets the plain play label.
            val canResume = type == "movie" && item != null && item.timeOffset > 0L
            // The random-episode option needs a series that can play and an episode list that the
            // helper finds at least one eligible episode in; a null list is passed through to that
            // helper as is.
            val canPlayRandom = isSeries && canPlay && _Collections.hasEligibleRandomEpisode(episodes)

            // Primary play button: movie, series episode (resume / next up / first), or plain play
            val playConfig: Request.Builder?
            if (canPlay && type == "movie") {
                // Each branch opens and closes its own replace group, including empty ones, so
                // every branch takes a fixed, matching position in the slot table and switching
                // branches does not mix remembered values.
                composer.startReplaceGroup(1130722667)
                val timeLeft: String?
                if (canResume && item != null && item.duration > 0L) {
                    composer.startReplaceGroup(1130926523)
                    // Remaining time is clamped at zero, so an offset past the duration, such as
                    // duration 100 with offset 120, gives 0 instead of a negative value.
                    val parts = DpKt.timeLeftParts(maxOf(item.duration - item.timeOffset, 0L))
                    // timeLeftParts can return null, in which case no status text is shown even
                    // though the button still says resume.
                    if (parts == null) {
                        composer.startReplaceGroup(1130926522)
                        composer.end(false)
                        timeLeft = null
                    } else {
                        composer.startReplaceGroup(1130926523)
                        val hours = parts.first.toInt()
                        val minutes = parts.second.toInt()
                        // With zero hours the minutes string is used and floored at 1, so a
                        // remaining 0h 0m still reads as one minute left rather than zero.
                        if (hours == 0) {
                            composer.startReplaceGroup(1147129113)
                            timeLeft = DpKt.stringResource(
                                R.string.continue_watching_minutes_left, arrayOf<Any>(maxOf(minutes, 1)), composer
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(1147132828)
                            timeLeft = DpKt.stringResource(
                                R.string.continue_watching_hours_minutes_left, arrayOf<Any>(hours, minutes), composer
                            )
                            composer.end(false)
                        }
                        composer.end(false)
                    }
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(1131255463)
                    composer.end(false)
                    timeLeft = null
                }
                // The button label follows canResume alone, independent of whether a time-left
                // string could be built.
                val label = DpKt.stringResource(
                    if (canResume) R.string.details_resume else R.string.details_play, composer
                )
                // The changed checks are combined with the non-short-circuit or so every check
                // runs on each pass, since each one reads and updates its own composer slot in a
                // fixed order.
                val playChanged = composer.changed(meta) or composer.changed(targetType) or
                    composer.changed(fallbackId) or composer.changed(streamList) or composer.changed(extras) or
                    composer.changed(onSelect)
                var playValue = composer.rememberedValue()
                if (playChanged || playValue === empty) {
                    // The play handler is rebuilt only when any of these inputs change, keeping
                    // the same instance across recompositions otherwise.
                    val lambda = DetailsScreenLambda15(meta, targetType, fallbackId, streamList, extras, onSelect, 6)
                    composer.updateRememberedValue(lambda)
                    playValue = lambda
                }
                val onPlay = playValue as () -> Unit
                // The stream target id prefers the loaded meta's id and falls back to fallbackId
                // when meta or its id is null.
                val id = meta?.id ?: fallbackId
                val target = StreamsTarget(targetType, id, null, null, false)
                val onLibraryAction: (() -> Unit)?
                if (canResume) {
                    composer.startReplaceGroup(1132305248)
                    val actionChanged = composer.changed(libraryActions) or composer.changed(fallbackId)
                    var actionValue = composer.rememberedValue()
                    if (actionChanged || actionValue === empty) {
                        actionValue = DetailsScreenLambda10(libraryActions, fallbackId, 4)
                        composer.updateRememberedValue(actionValue)
                    }
                    onLibraryAction = actionValue as () -> Unit
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(1132354599)
                    composer.end(false)
                    onLibraryAction = null
                }
                // The movie config bundles label, optional time-left text, play handler, stream
                // target and optional library action.
                playConfig = Request.Builder(label, timeLeft, onPlay, target, onLibraryAction)
                composer.end(false)
            } else if (canPlay && isSeries) {
                composer.startReplaceGroup(1132656478)
                val playback = seriesPlayback
                val episodeId = playback?.episodeId
                val video = currentVideo
                if (playback != null && playback.state == SeriesState.IN_PROGRESS && episodeId != null) {
                    composer.startReplaceGroup(1132717548)
                    // The episode code prefers the current video's formatted code, then the
                    // playback's episode label, then an empty string, so later blank checks decide
                    // whether it is shown.
                    val episodeCode = video?.let {
                        DecodeUtils.formatEpisodeCode(it.season, it.episode, it.seasonRelativeEpisode)
                    } ?: playback.episodeLabel ?: ""
                    // A null remaining time gives null parts and therefore no time-left text,
                    // while the resume button is still built.
                    val parts = playback.timeRemainingSec?.let { DpKt.timeLeftParts(it.toLong()) }
                    val timeLeft: String?
                    if (parts == null) {
                        composer.startReplaceGroup(1133170426)
                        composer.end(false)
                        timeLeft = null
                    } else {
                        composer.startReplaceGroup(1133170427)
                        val hours = parts.first.toInt()
                        val minutes = parts.second.toInt()
                        if (hours == 0) {
                            composer.startReplaceGroup(-1447844072)
                            timeLeft = DpKt.stringResource(
                                R.string.continue_watching_minutes_left, arrayOf<Any>(maxOf(minutes, 1)), composer
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(-1447840357)
                            timeLeft = DpKt.stringResource(
                                R.string.continue_watching_hours_minutes_left, arrayOf<Any>(hours, minutes), composer
                            )
                            composer.end(false)
                        }
                        composer.end(false)
                    }
                    val label = DpKt.stringResource(R.string.details_resume, composer)
                    // Blank code and null time are dropped before joining; with both missing the
                    // joined string is empty and details becomes null, and with only one present
                    // no separator appears.
                    val joined = arrayOf(if (episodeCode.isBlank()) null else episodeCode, timeLeft)
                        .filterNotNull()
                        .joinToString(" · ")
                    val details = if (joined.isBlank()) null else joined
                    // This key list matches the values captured by the handler, so any change to
                    // the current video, episode or stream inputs rebuilds it.
                    val playChanged = composer.changed(video) or composer.changed(onVideoSelected) or
                        composer.changed(meta) or composer.changed(episodeId) or composer.changed(streamList) or
                        composer.changed(extras) or composer.changed(episodeCode) or composer.changed(onSelect)
                    var playValue = composer.rememberedValue()
                    if (playChanged || playValue === empty) {
                        val lambda = DetailsScreenV2Lambda41(
                            video, onVideoSelected, meta, episodeId, streamList, extras, episodeCode, onSelect, 0
                        )
                        composer.updateRememberedValue(lambda)
                        playValue = lambda
                    }
                    val onPlay = playValue as () -> Unit
                    // The target id uses the current video's id when a video is present and
                    // otherwise the playback's episode id, which is non-null in this branch.
                    val id = video?.id ?: episodeId
                    val subtitle: String?
                    if (video != null) {
                        val formatted = formatEpisodeSubtitle(video)
                        subtitle = (if (formatted.isBlank()) null else formatted)
                            ?: (if (episodeCode.isBlank()) null else episodeCode)
                    } else {
                        subtitle = if (episodeCode.isBlank()) null else episodeCode
                    }
                    // The target type is fixed to series here rather than taken from targetType.
                    val target = StreamsTarget("series", id, subtitle, video, false)
                    // In the in-progress case the library action is always built, unlike the
                    // next-up and first-episode cases, which pass null.
                    val actionChanged = composer.changed(libraryActions) or composer.changed(fallbackId)
                    var actionValue = composer.rememberedValue()
                    if (actionChanged || actionValue === empty) {
                        actionValue = DetailsScreenLambda10(libraryActions, fallbackId, 5)
                        composer.updateRememberedValue(actionValue)
                    }
                    val onLibraryAction = actionValue as () -> Unit
                    playConfig = Request.Builder(label, details, onPlay, target, onLibraryAction)
                    composer.end(false)
                } else if (playback != null && playback.state == SeriesState.NEXT_UP && episodeId != null) {
                    composer.startReplaceGroup(1135539447)
                    val episodeCode = video?.let {
                        DecodeUtils.formatEpisodeCode(it.season, it.episode, it.seasonRelativeEpisode)
                    } ?: playback.episodeLabel ?: ""
                    val label = DpKt.stringResource(R.string.details_play, composer)
                    val code = if (episodeCode.isBlank()) null else episodeCode
                    val nextUp: String?
                    if (code == null) {
                        composer.startReplaceGroup(1136046327)
                        composer.end(false)
                        nextUp = null
                    } else {
                        composer.startReplaceGroup(1136046328)
                        nextUp = DpKt.stringResource(R.string.details_next_up, arrayOf<Any>(code), composer)
                        composer.end(false)
                    }
                    val playChanged = composer.changed(video) or composer.changed(onVideoSelected) or
                        composer.changed(meta) or composer.changed(episodeId) or composer.changed(streamList) or
                        composer.changed(extras) or composer.changed(episodeCode) or composer.changed(onSelect)
                    var playValue = composer.rememberedValue()
                    if (playChanged || playValue === empty) {
                        val lambda = DetailsScreenV2Lambda41(
                            video, onVideoSelected, meta, episodeId, streamList, extras, episodeCode, onSelect, 1
                        )
                        composer.updateRememberedValue(lambda)
                        playValue = lambda
                    }
                    val onPlay = playValue as () -> Unit
                    val id = video?.id ?: episodeId
                    val subtitle: String?
                    if (video != null) {
                        val formatted = formatEpisodeSubtitle(video)
                        subtitle = (if (formatted.isBlank()) null else formatted)
                            ?: (if (episodeCode.isBlank()) null else episodeCode)
                    } else {
                        subtitle = if (episodeCode.isBlank()) null else episodeCode
                    }
                    val target = StreamsTarget("series", id, subtitle, video, false)
                    playConfig = Request.Builder(label, nextUp, onPlay, target, null)
                    composer.end(false)
                } else {
                    // With no usable playback state the button starts from the first video, and
                    // with no first video the series gets no play button.
                    val first = firstVideo
                    if (first != null) {
                        composer.startReplaceGroup(1137697729)
                        val formattedCode =
                            DecodeUtils.formatEpisodeCode(first.season, first.episode, first.seasonRelativeEpisode)
                        val label = DpKt.stringResource(R.string.details_play, composer)
                        val code = if (formattedCode.isBlank()) null else formattedCode
                        val startEpisode: String?
                        if (code == null) {
                            composer.startReplaceGroup(1138271569)
                            composer.end(false)
                            startEpisode = null
                        } else {
                            composer.startReplaceGroup(1138271570)
                            startEpisode = DpKt.stringResource(
                                R.string.details_start_episode, arrayOf<Any>(code), composer
                            )
                            composer.end(false)
                        }
                        // This handler depends only on the selection callback and the first video,
                        // so playback or stream changes do not rebuild it.
                        val playChanged = composer.changed(onVideoSelected) or composer.changed(first)
                        var playValue = composer.rememberedValue()
                        if (playChanged || playValue === empty) {
                            playValue = DetailsScreenV2Lambda44(onVideoSelected, first, 0)
                            composer.updateRememberedValue(playValue)
                        }
                        val onPlay = playValue as () -> Unit
                        // The first video's id is used when present, otherwise fallbackId.
                        val id = first.id ?: fallbackId
                        val formatted = formatEpisodeSubtitle(first)
                        val subtitle = if (formatted.isBlank()) null else formatted
                        val target = StreamsTarget("series", id, subtitle, first, false)
                        playConfig = Request.Builder(label, startEpisode, onPlay, target, null)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1138975207)
                        composer.end(false)
                        playConfig = null
                    }
                }
                composer.end(false)
            } else if (canPlay) {
                composer.startReplaceGroup(1139054320)
                val label = DpKt.stringResource(R.string.details_play, composer)
                val playChanged = composer.changed(meta) or composer.changed(targetType) or
                    composer.changed(fallbackId) or composer.changed(streamList) or composer.changed(extras) or
                    composer.changed(onSelect)
                var playValue = composer.rememberedValue()
                if (playChanged || playValue === empty) {
                    val lambda = DetailsScreenLambda15(meta, targetType, fallbackId, streamList, extras, onSelect, 7)
                    composer.updateRememberedValue(lambda)
                    playValue = lambda
                }
                val onPlay = playValue as () -> Unit
                val id = meta?.id ?: fallbackId
                val target = StreamsTarget(targetType, id, null, null, false)
                playConfig = Request.Builder(label, null, onPlay, target, null)
                composer.end(false)
            } else {
                // When nothing can play, the config is null and the button group receives no play
                // button data.
                composer.startReplaceGroup(1140009863)
                composer.end(false)
                playConfig = null
            }

            // Reserve the status slot when the play button has no status line
            val exploreBottomLift = EXPLORE_GROUP_BOTTOM_LIFT +
                if (playConfig != null && playConfig.url == null) STATUS_SLOT_HEIGHT else 0.dp
            // rememberComposableLambda keeps one lambda instance across recompositions and updates
            // its captured values, so the child content is not treated as a new function each
            // pass.
            val buttonGroup = Expect_jvmKt.rememberComposableLambda(
                -1749789107, composer,
                DetailsScreenV2Lambda46(
                    playConfig, isInWatchlist, viewModel, playFocus, showHeader, showFooter, title, meta,
                    watchlistActions, fallbackId, watchlistFocus, type, item, itemFocus, libraryActions, targetType,
                    detailsState, focusedItem, expanded, profile, headerFocus, glassBackdrop, bodyFocus, footerFocus,
                    visibleState, heightState
                )
            )
            // CardSpan receives the button group and the explore content together with the minimum
            // gap, the top offset for the buttons and the computed bottom lift.
            CardSpan(
                GROUP_MIN_GAP,
                buttonGroup,
                Expect_jvmKt.rememberComposableLambda(
                    -108884500, composer,
                    DetailsScreenV2Lambda47(
                        animationDuration, preview, isInWatchlist, viewModel, type, fallbackId, scope, progress,
                        detailsState, isSeries, episodeFocus, item, targetType, profile, seasonFocus, onBack,
                        castFocus, trailerFocus, reviewFocus, infoFocus, onItemClick, canPlayRandom, similarFocus,
                        episodes, meta, streamList, extras, onSelect, recommendFocus, visibleState, heightState,
                        menuState, dialogState, expanded, toastState, sheetState
                    )
                ),
                null,
                BUTTON_GROUP_TOP_OFFSET,
                exploreBottomLift,
                composer,
                200112
            )
            // Closes the node group opened by startReusableNode, finishing the column and its
            // children.
            composer.end(true)
        } else {
            // Skipping leaves the previously emitted column and children in place unchanged.
            composer.skipToGroupEnd()
        }
    }
}
