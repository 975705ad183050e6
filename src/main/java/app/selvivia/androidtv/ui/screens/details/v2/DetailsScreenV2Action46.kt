/*
 * Builds the action area of the details screen: a column holding a row of icon buttons, then an
 * optional play row with a status line below it. The screen state and callbacks arrive as
 * constructor values, and the composer drives everything through invoke. That method emits the
 * layout nodes by hand, and each one gets its measure policy, composition locals, key hash and
 * modifier. Every click lambda is stored with rememberedValue and rebuilt only when its listed
 * inputs change. The play row and status line appear only when builder is present, and they read
 * the play label, its secondary action, the clear-progress callback and the status text from that
 * builder's fields.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.arch.core.executor.TaskExecutor
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda4`
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.Stack
import androidx.compose.runtime.collection.ScopeMap
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusTraversalKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.ui.LibraryActions
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.ActionButtonKt
import app.selvivia.androidtv.ui.components.GlassBackdrop
import app.selvivia.androidtv.ui.components.PosterCardAction0
import app.selvivia.androidtv.ui.screens.details.DetailsScreenAction9
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.theme.HdrColorsKt

import coil.decode.DecodeUtils

import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`

import kotlin.math.MathKt

import okhttp3.Request

/**
 * Captures every value the action area reads, so invoke needs nothing else. It has the shape of a
 * two-argument composable lambda: a composer and the changed flags in, Unit out.
 */
class DetailsScreenV2Action46(
    val builder: Request.Builder?,
    val showRating: Boolean,
    val model: DetailsViewModel,
    val likeRequester: FocusRequester,
    val inWatchlist: Boolean,
    val watchlistPending: Boolean,
    val watchlistName: String?,
    val meta: Meta,
    val watchlistActions: WatchlistActions,
    val metaId: String?,
    val watchlistRequester: FocusRequester,
    val type: String,
    val item: LibraryItem?,
    val watchedRequester: FocusRequester,
    val libraryActions: LibraryActions,
    val videoId: String?,
    val uiState: MutableState<DetailsUiState>,
    val watchlistState: MutableState<Boolean>,
    val focusedState: MutableState<Boolean>,
    val profile: Profile,
    val streamsRequester: FocusRequester,
    val backdrop: GlassBackdrop,
    val playRequester: FocusRequester,
    val clearProgressRequester: FocusRequester,
    val selectionState: MutableState<Boolean>,
    val dialogState: MutableState<Boolean>,
) : (Any?, Any?) -> Any {

    /**
     * Runs one composition pass. The composer argument must be a GapComposer and changedArg an
     * Int, otherwise the casts throw.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        // Low bits of changed equal to 2 allow skipping; shouldExecute makes the final call, also
        // weighing the force bit from the next line.
        val shouldRun = (changed and 3) != 2
        val force = changed and 1
        // When this is false, the else branch calls skipToGroupEnd, and the previously composed
        // output stays as it was.
        if (composer.shouldExecute(force, shouldRun)) {
            // Outer column
            val horizontal = Alignment.Start
            // The outer column stacks its children from the top and aligns them to the start edge,
            // which is the Alignment.Start value the clear-progress button reuses later.
            val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, horizontal, composer, 48)
            val columnKeyHash = composer.compositeKeyHashCode.hashCode()
            val columnLocals = composer.currentCompositionLocalScope()
            val companion = Modifier.Companion
            val columnModifier = AbsoluteAlignment.materializeModifier(composer, companion)
            val constructor = ComposeUiNode.Constructor
            // A fresh node is created only while inserting; on recomposition useNode reuses the
            // existing node in the slot table, and the setters below then update it in place.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            // Policy, locals, key hash and modifier are all applied before any child is emitted,
            // so the node is fully configured when the children attach.
            Stack.set_impl(composer, columnPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Stack.set_impl(composer, columnLocals, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            Stack.set_impl(composer, columnKeyHash, setKeyHash)
            val deactivatedAssertion = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            Stack.reconcile_impl(composer, deactivatedAssertion)
            val setModifier = ComposeUiNode.SetModifier
            Stack.set_impl(composer, columnModifier, setModifier)

            // Icon button row
            val iconSpacing = Arrangement.spacedBy_0680j_4(DetailsScreenV2Kt.ICON_ROW_GAP)
            val vertical = Alignment.Top
            // The icon row spaces its buttons by ICON_ROW_GAP and aligns them to the top.
            val iconRowPolicy = RowKt.rowMeasurePolicy(iconSpacing, vertical, composer, 6)
            val iconRowKeyHash = composer.compositeKeyHashCode.hashCode()
            val iconRowLocals = composer.currentCompositionLocalScope()
            val iconRowModifier = AbsoluteAlignment.materializeModifier(composer, companion)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Stack.set_impl(composer, iconRowPolicy, setMeasurePolicy)
            Stack.set_impl(composer, iconRowLocals, setLocals)
            `SVG$Unit$EnumUnboxingLocalUtility`.m(iconRowKeyHash, composer, setKeyHash, composer, deactivatedAssertion)
            Stack.set_impl(composer, iconRowModifier, setModifier)
            // Sentinel that rememberedValue returns when this slot has never stored anything, so
            // each `=== empty` check below means first composition.
            val empty = Composer.Empty
            // The three rating buttons appear only when showRating is set. The else branch opens
            // and closes an empty group of its own so both branches keep separate slot positions.
            if (showRating) {
                composer.startReplaceGroup(343998486)
                // reaction is read from uiState here, so a change to uiState recomposes the rating
                // buttons.
                val reaction = uiState.value.reaction
                val iconWidth = DetailsScreenV2Kt.ICON_BUTTON_WIDTH
                val buttonHeight = ActionButtonKt.ACTION_BUTTON_HEIGHT
                val notForMeLabel = DpKt.stringResource(R.string.details_rate_not_for_me, composer)
                // Each rating button shows its filled icon only when reaction equals its own
                // index: 0 for not-for-me, 1 for like, 2 for love. For example, reaction 1 fills
                // only the like icon, and a null reaction leaves all three outlined.
                val notForMeIcon = DecodeUtils.vectorResource(if (reaction == null || reaction != 0)
                        R.drawable.ic_thumbs_down else R.drawable.ic_thumbs_down_filled, composer, 6)
                // Both model and reaction are keys, so the stored lambda always holds the reaction
                // value that was current when it was built.
                val notForMeChanged = composer.changedInstance(model) or composer.changed(reaction)
                var notForMeClick = composer.rememberedValue()
                if (notForMeChanged || notForMeClick === empty) {
                    notForMeClick = DetailsScreenV2Action49(model, reaction, 0)
                    composer.updateRememberedValue(notForMeClick)
                }
                ActionButtonKt.ActionIconButton_zslCVIw(notForMeIcon, notForMeLabel, notForMeClick as () -> Unit, null,
                        null, iconWidth, null, Dp(buttonHeight), true, 0.0f, null, true, composer, 113442816, 48, 1624)
                val likeLabel = DpKt.stringResource(R.string.details_rate_like, composer)
                val likeIcon = DecodeUtils.vectorResource(if (reaction == null || reaction != 1)
                        R.drawable.ic_thumbs_up else R.drawable.ic_thumbs_up_filled, composer, 6)
                val likeChanged = composer.changedInstance(model) or composer.changed(reaction)
                var likeClick = composer.rememberedValue()
                if (likeChanged || likeClick === empty) {
                    likeClick = DetailsScreenV2Action49(model, reaction, 1)
                    composer.updateRememberedValue(likeClick)
                }
                // Only the like button takes likeRequester, which makes it the focus target the
                // play row points at later when ratings are shown.
                ActionButtonKt.ActionIconButton_zslCVIw(likeIcon, likeLabel, likeClick as () -> Unit, null,
                        likeRequester, iconWidth, null, Dp(buttonHeight), true, 0.0f, null, true, composer, 113467392,
                        48, 1608)
                val loveLabel = DpKt.stringResource(R.string.details_rate_love, composer)
                val loveIcon = DecodeUtils.vectorResource(if (reaction == null || reaction != 2)
                        R.drawable.ic_thumbs_up_double else R.drawable.ic_thumbs_up_double_filled, composer, 6)
                val loveChanged = composer.changedInstance(model) or composer.changed(reaction)
                var loveClick = composer.rememberedValue()
                if (loveChanged || loveClick === empty) {
                    loveClick = DetailsScreenV2Action49(model, reaction, 2)
                    composer.updateRememberedValue(loveClick)
                }
                ActionButtonKt.ActionIconButton_zslCVIw(loveIcon, loveLabel, loveClick as () -> Unit, null, null,
                        iconWidth, null, Dp(buttonHeight), true, 0.0f, null, true, composer, 113442816, 48, 1624)
                composer.end(false)
            } else {
                composer.startReplaceGroup(346359663)
                composer.end(false)
            }
            // These are read again here because the rating block above may have been skipped, and
            // the buttons that follow always need them.
            val iconWidth = DetailsScreenV2Kt.ICON_BUTTON_WIDTH
            val buttonHeight = ActionButtonKt.ACTION_BUTTON_HEIGHT

            // Watchlist toggle
            val watchlistLabel: String
            // While a watchlist change is pending, the button shows the add label and the outlined
            // bookmark even when inWatchlist is true, so the first branch is taken only for a
            // settled membership.
            if (inWatchlist && !watchlistPending) {
                composer.startReplaceGroup(346719728)
                val name = watchlistName
                if (name != null) {
                    // With a watchlist name, the remove label is formatted with that name as its
                    // single argument.
                    composer.startReplaceGroup(-1374286920)
                    watchlistLabel = DpKt.stringResource(R.string.details_remove_from_watchlist, arrayOf<Any>(name),
                            composer)
                    composer.end(false)
                } else {
                    watchlistLabel = `SVG$Unit$EnumUnboxingLocalUtility`.`m$1`(composer, -1374283392,
                            R.string.details_in_watchlist, composer, false)
                }
                composer.end(false)
            } else {
                watchlistLabel = `SVG$Unit$EnumUnboxingLocalUtility`.`m$1`(composer, 346974486,
                        R.string.details_add_to_watchlist, composer, false)
            }
            // This uses the same condition as the label, so the icon and the label always agree.
            val watchlistIcon = if (inWatchlist && !watchlistPending) ChangeList.getBookmark()
                    else ScopeMap.getBookmarkBorder()
            // Any change in these five inputs rebuilds the click lambda. The watchlistState it
            // also captures is not among the keys, so add a key here whenever a new captured value
            // can change.
            val watchlistChanged = composer.changed(meta) or composer.changed(inWatchlist) or
                    composer.changed(watchlistPending) or composer.changed(watchlistActions) or
                    composer.changed(metaId)
            var watchlistClick = composer.rememberedValue()
            if (watchlistChanged || watchlistClick === empty) {
                watchlistClick = DetailsScreenAction9(meta, inWatchlist, watchlistPending, watchlistActions, metaId,
                        watchlistState)
                composer.updateRememberedValue(watchlistClick)
            }
            // The watchlist button takes watchlistRequester so other parts of the screen can move
            // focus to it.
            ActionButtonKt.ActionIconButton_zslCVIw(watchlistIcon, watchlistLabel, watchlistClick as () -> Unit, null,
                    watchlistRequester, iconWidth, null, Dp(buttonHeight), true, 0.0f, null, true, composer, 113467392,
                    48, 1608)

            // Watched toggle
            val isMovie = type == "movie"
            val item = this.item
            // This is the fallback label. The movie branch uses it when the item is unwatched, and
            // the other branch keeps it for unwatched items whose type is not "series".
            var watchedLabelRes = R.string.details_mark_watched
            // Movies count as watched only through item.watched. A missing item counts as
            // unwatched.
            if (isMovie) {
                composer.startReplaceGroup(347963355)
                val watched = item != null && item.watched
                // The focus listener gets watchedRequester and focusedState. The play button below
                // attaches the same kind of listener with playRequester.
                val watchedModifier = FocusTraversalKt.onFocusChanged(companion,
                        `Recomposer$$ExternalSyntheticLambda4`(watchedRequester, 23, focusedState))
                val watchedLabel = DpKt.stringResource(if (watched) R.string.details_mark_unwatched else watchedLabelRes,
                        composer)
                val watchedIcon = if (watched) ChangeList.getVisibility() else TaskExecutor.getVisibilityOff()
                val watchedChanged = composer.changed(watched) or composer.changed(libraryActions) or
                        composer.changed(metaId) or composer.changed(meta) or composer.changed(videoId)
                var watchedClick = composer.rememberedValue()
                if (watchedChanged || watchedClick === empty) {
                    // The two branches build this lambda the same way; the only difference is the
                    // trailing argument, 0 here and 1 in the other branch.
                    watchedClick = DetailsScreenV2Action53(watched, libraryActions, metaId, meta, videoId, 0)
                    composer.updateRememberedValue(watchedClick)
                }
                ActionButtonKt.ActionIconButton_zslCVIw(watchedIcon, watchedLabel, watchedClick as () -> Unit,
                        watchedModifier, watchedRequester, iconWidth, null, Dp(buttonHeight), true, 0.0f, null, true,
                        composer, 113467392, 48, 1600)
                composer.end(false)
            } else {
                composer.startReplaceGroup(350095039)
                // A series counts as watched once it has progress or any watched episode
                val watched = if ((item == null || !item.watched) && (item?.timeOffset ?: 0L) <= 0L) {
                    if (item != null) {
                        val watchedIds: Collection<*>? = item.watchedIds
                        watchedIds != null && !watchedIds.isEmpty()
                    } else {
                        false
                    }
                } else {
                    true
                }
                val watchedModifier = FocusTraversalKt.onFocusChanged(companion,
                        `Recomposer$$ExternalSyntheticLambda4`(watchedRequester, 23, focusedState))
                // Labels by case: a watched series gets the series-unwatched text, a watched item
                // of any other type gets the plain unwatched text, an unwatched series gets the
                // series-watched text, and anything else keeps the default.
                if (watched) {
                    watchedLabelRes = if (type == "series") {
                        R.string.details_mark_series_unwatched
                    } else {
                        R.string.details_mark_unwatched
                    }
                } else if (type == "series") {
                    watchedLabelRes = R.string.details_mark_series_watched
                }
                val watchedLabel = DpKt.stringResource(watchedLabelRes, composer)
                val watchedIcon = if (watched) ChangeList.getVisibility() else TaskExecutor.getVisibilityOff()
                val watchedChanged = composer.changed(watched) or composer.changed(libraryActions) or
                        composer.changed(metaId) or composer.changed(meta) or composer.changed(videoId)
                var watchedClick = composer.rememberedValue()
                if (watchedChanged || watchedClick === empty) {
                    watchedClick = DetailsScreenV2Action53(watched, libraryActions, metaId, meta, videoId, 1)
                    composer.updateRememberedValue(watchedClick)
                }
                ActionButtonKt.ActionIconButton_zslCVIw(watchedIcon, watchedLabel, watchedClick as () -> Unit,
                        watchedModifier, watchedRequester, iconWidth, null, Dp(buttonHeight), true, 0.0f, null, true,
                        composer, 113467392, 48, 1600)
                composer.end(false)
            }
            // Closes the icon row node; the icon row ends here.
            composer.end(true)

            // Play / streams row and status text
            val builder = this.builder
            // Without a builder, the gap, the play row and the status line are all left out, and
            // only an empty group is recorded.
            if (builder != null) {
                // The clear-progress callback comes from the builder's tags, cast to an optional
                // function. When it is null, the replay button is not shown.
                val clearProgress = builder.tags as (() -> Unit)?
                composer.startReplaceGroup(-85977663)
                val playModifier: Modifier
                // With ratings shown, the play-row buttons get focus properties built from
                // likeRequester. Otherwise they use the plain Modifier.
                if (showRating) {
                    composer.startReplaceGroup(-85322447)
                    var focusProps = composer.rememberedValue()
                    // The check here is only against the empty sentinel, with no keys, so the
                    // focus properties are built once and kept for as long as this slot exists.
                    if (focusProps === empty) {
                        focusProps = PosterCardAction0(likeRequester, 10)
                        composer.updateRememberedValue(focusProps)
                    }
                    playModifier = FocusTraversalKt.focusProperties(companion, focusProps as (FocusProperties) -> Unit)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-2080958337)
                    composer.end(false)
                    playModifier = companion
                }
                // Puts ICONS_TO_PLAY_GAP of vertical space between the icon row and the play row.
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, DetailsScreenV2Kt.ICONS_TO_PLAY_GAP))
                val playRowPolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy_0680j_4(DetailsScreenV2Kt.PLAY_PAIR_GAP),
                        vertical, composer, 6)
                val playRowKeyHash = composer.compositeKeyHashCode.hashCode()
                val playRowLocals = composer.currentCompositionLocalScope()
                val playRowModifier = AbsoluteAlignment.materializeModifier(composer, companion)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                Stack.set_impl(composer, playRowPolicy, setMeasurePolicy)
                Stack.set_impl(composer, playRowLocals, setLocals)
                `SVG$Unit$EnumUnboxingLocalUtility`.m(playRowKeyHash, composer, setKeyHash, composer,
                        deactivatedAssertion)
                Stack.set_impl(composer, playRowModifier, setModifier)
                // The clear button is emitted only when a clear-progress callback exists, and each
                // case gets its own replace group.
                if (clearProgress == null) {
                    composer.startReplaceGroup(1544606423)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(1544606424)
                    val replayIcon = TaskExecutor.getReplay()
                    // Movies get the clear-progress label. Every other type gets the
                    // episode-progress label.
                    val clearLabel = DpKt.stringResource(if (type == "movie") R.string.details_clear_progress
                            else R.string.details_clear_ep_progress, composer)
                    val clearChanged = composer.changed(clearProgress)
                    var clearClick = composer.rememberedValue()
                    if (clearChanged || clearClick === empty) {
                        // The lambda captures playRequester along with the callback, and it is
                        // rebuilt only when clearProgress changes.
                        clearClick = `Recomposer$$ExternalSyntheticLambda6`(playRequester, 28, clearProgress)
                        composer.updateRememberedValue(clearClick)
                    }
                    ActionButtonKt.ActionIconButton_zslCVIw(replayIcon, clearLabel, clearClick as () -> Unit,
                            playModifier, clearProgressRequester, 0.0f, backdrop, Dp(buttonHeight), true, 2.0f,
                            horizontal, false, composer, 918577152, 6, 2080)
                    composer.end(false)
                }
                val streamsIcon = ChangeList.getPlaylistPlay()
                val streamsLabel = DpKt.stringResource(R.string.details_streams, composer)
                // The streams and play lambdas share this key list. Each lambda captures more
                // values than the list checks: requesters, selectionState and dialogState.
                val streamsChanged = composer.changedInstance(model) or composer.changed(uiState) or
                        composer.changed(item) or composer.changed(videoId) or composer.changed(metaId) or
                        composer.changed(profile) or composer.changedInstance(builder)
                var streamsClick = composer.rememberedValue()
                if (streamsChanged || streamsClick === empty) {
                    // The streams and play lambdas use the same constructor. They differ in the
                    // requester, streamsRequester here and playRequester for play, and in the
                    // trailing argument, 0 here and 1 for play.
                    streamsClick = DetailsScreenV2Action57(builder, streamsRequester, model, item, videoId, metaId,
                            profile, uiState, selectionState, dialogState, 0)
                    composer.updateRememberedValue(streamsClick)
                }
                ActionButtonKt.ActionIconButton_zslCVIw(streamsIcon, streamsLabel, streamsClick as () -> Unit,
                        playModifier, streamsRequester, 0.0f, backdrop, Dp(buttonHeight), true, 2.0f, null, false,
                        composer, 918577152, 0, 3104)
                // The play label is read from builder.method and cast to String, so a non-String
                // value there would throw at this cast.
                val playLabel = builder.method as String
                val playIcon = MathKt.getPlayArrow()
                // The play button's secondary action is read from builder.headers as an optional
                // function, and it is passed to the button as given.
                val playSecondaryAction = builder.headers as (() -> Unit)?
                val playWidth = if (clearProgress != null) DetailsScreenV2Kt.PLAY_BUTTON_WIDTH_WITH_CLEAR
                        else DetailsScreenV2Kt.PLAY_BUTTON_WIDTH
                // The play button keeps playModifier, so it gets the same focus properties as the
                // other play-row buttons, and it adds the shared focus listener tied to
                // playRequester.
                val playFocusModifier = FocusTraversalKt.onFocusChanged(playModifier,
                        `Recomposer$$ExternalSyntheticLambda4`(playRequester, 23, focusedState))
                val playChanged = composer.changedInstance(model) or composer.changed(uiState) or
                        composer.changed(item) or composer.changed(videoId) or composer.changed(metaId) or
                        composer.changed(profile) or composer.changedInstance(builder)
                var playClick = composer.rememberedValue()
                if (playChanged || playClick === empty) {
                    playClick = DetailsScreenV2Action57(builder, playRequester, model, item, videoId, metaId, profile,
                            uiState, selectionState, dialogState, 1)
                    composer.updateRememberedValue(playClick)
                }
                // The play button is placed after streams and clear progress, so it ends up last
                // in the row. Its width narrows to PLAY_BUTTON_WIDTH_WITH_CLEAR when the clear
                // button is shown.
                ActionButtonKt.ActionButton_zTZNkjU(playLabel, playIcon, playSecondaryAction, playFocusModifier, false,
                        playRequester, playClick as () -> Unit, playWidth, backdrop, Dp(buttonHeight), composer,
                        12582912, 48, 112)
                // Closes the play row node. The status text below belongs to the outer column, not
                // to this row.
                composer.end(true)
                // A status line appears only when builder.url is non-null, separated from the row
                // by PLAY_TO_STATUS_GAP.
                if (builder.url as String? != null) {
                    composer.startReplaceGroup(-80839041)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, DetailsScreenV2Kt.PLAY_TO_STATUS_GAP))
                    val status = builder.url as String
                    // The status line uses the theme's bodySmall style, with LocalPlayerWhite at
                    // 0.7 alpha as its color.
                    val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    val statusColor = Color.`copy_wmQWz5c$default`(0.7f,
                            (composer.consume(HdrColorsKt.LocalPlayerWhite) as Color).value)
                    // The text is held to STACK_WIDTH so it matches the width of the stacked
                    // buttons above it.
                    TextKt.Text__4IGK_g(status, SizeKt.width_3ABfNKs(companion, DetailsScreenV2Kt.STACK_WIDTH),
                            statusColor, 0L, null, null, 0L, TextAlign(6), 0L, 2, false, 1, 0, null, bodySmall,
                            composer, 48, 3120, 54776)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-80181717)
                    composer.end(false)
                }
                // Closes the replace group opened for a non-null builder. It comes after the
                // status branch because that branch is nested inside it.
                composer.end(false)
            } else {
                composer.startReplaceGroup(-80155925)
                composer.end(false)
            }
            // Closes the outer column node. Each reusable node started in this method is closed by
            // an end(true): the icon row, the play row and this one.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        // The return value is always Unit. The Any return type exists only to fit the function
        // interface.
        return Unit
    }
}
