/*
 * Holds one function object whose variant selects one of five bodies. Variant 0 wires playback
 * callbacks onto a newly created ExoPlayer. Variant 1 handles the result of creating a Trakt list.
 * Variant 2 fills a settings lazy list, and variants 3 and 4 fill two indexed row lists. Each
 * secondary constructor fixes the variant and which value lands in which of the ten untyped slots,
 * and invoke casts those slots back. A slot holding the wrong type therefore fails with
 * ClassCastException only when the object is invoked, not when it is built.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.startup.StartupException
import app.selvivia.androidtv.domain.repository.CreateTraktListResult
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.EpisodeRowsItems
import app.selvivia.androidtv.ui.components.FilterChipRowLambda
import app.selvivia.androidtv.ui.components.GlassReorderListItems
import app.selvivia.androidtv.ui.components.UpdateDialogLambda
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.screens.board.BoardScreenLambda
import app.selvivia.androidtv.ui.screens.settings.SettingRowKt
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.takeover.AudioFocusBook
import app.selvivia.androidtv.ui.takeover.PaneRequesters
import app.selvivia.androidtv.ui.takeover.TrackSettingsItems
import coil.util.ContinuationCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.enums.EnumEntries
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.`LockFreeLinkedListNode$toString$1`
import okio.internal.EocdRecord

/**
 * Function object shared by several call sites; [variant] selects the behaviour and
 * the captured values are interpreted according to it.
 */
class PlayerScreenLambda private constructor(
    @JvmField val variant: Int,
    @JvmField val capture0: Any?,
    @JvmField val capture1: Any?,
    @JvmField val capture2: Any?,
    @JvmField val capture3: Any?,
    @JvmField val capture4: Any?,
    @JvmField val capture5: Any?,
    @JvmField val capture6: Any?,
    @JvmField val capture7: Any?,
    @JvmField val capture8: Any?,
    @JvmField val capture9: Any?
) : Function1<Any?, Unit> {

    /**
     * Takes variant as its last argument and is the only constructor that can produce variants 0
     * and 3. capture8 must be a MutableState, which the casts in both of those branches satisfy.
     */
    constructor(
        capture0: Any?,
        capture1: Any?,
        capture2: Any?,
        capture3: Any?,
        capture4: Any?,
        capture5: Any?,
        capture6: Any?,
        capture7: Any?,
        capture8: MutableState<*>,
        capture9: Any?,
        variant: Int
    ) : this(variant, capture0, capture1, capture2, capture3, capture4, capture5, capture6, capture7, capture8, capture9)

    /**
     * Produces variant 2. viewModel is stored in slot 2, ahead of the two requesters, so the
     * stored slot order differs from this parameter order.
     */
    constructor(
        text: String,
        callback: Function1<*, *>,
        firstRequester: FocusRequester,
        secondRequester: FocusRequester,
        action: Function0<*>,
        selectAction: Function1<*, *>,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        viewModel: SettingsViewModel,
        context: Context
    ) : this(2, text, callback, viewModel, firstRequester, secondRequester, action, selectAction, firstState, secondState, context)

    /**
     * Produces variant 4, which the else branch handles. requesters is stored in slot 6 and
     * lastFocusedEpisodeId in slot 7, the reverse of their parameter order.
     */
    constructor(
        items: java.util.ArrayList<*>,
        reorderableItems: EnumEntries<*>,
        episodes: List<*>,
        eocdRecord: EocdRecord,
        scope: CoroutineScope,
        listState: LazyListState,
        lastFocusedEpisodeId: MutableState<*>,
        requesters: PaneRequesters,
        seasons: List<*>,
        episodeBoolArray: List<*>
    ) : this(4, items, reorderableItems, episodes, eocdRecord, scope, listState, requesters, lastFocusedEpisodeId, seasons, episodeBoolArray)

    /**
     * Produces variant 1. onDone and actions go to slots 0 and 1, the four strings to slots 2–5,
     * number to slot 6, and the three states to slots 7–9.
     */
    constructor(
        onDone: Function0<*>,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        actions: WatchlistActions,
        firstText: String,
        secondText: String,
        thirdText: String,
        fourthText: String,
        number: Int?,
        limitState: MutableState<*>
    ) : this(1, onDone, actions, firstText, secondText, thirdText, fourthText, number, firstState, secondState, limitState)

    /**
     * Each branch reads the slots in the order its constructor stored them, not in that
     * constructor's parameter order.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?) {
        // Values 0 to 3 have their own branches. Every other value, including the 4 set by the
        // constructor taking the reorder list, runs the else branch.
        when (variant) {
            0 -> {
                val launchState = capture0 as PlayerLaunchState
                val atomicFlag = capture1 as AtomicBoolean
                val viewModel = capture2 as SettingsViewModel
                val floatState = capture3 as ParcelableSnapshotMutableFloatState
                val activity = capture4 as Activity
                val launchStateRef = capture5 as `LockFreeLinkedListNode$toString$1`
                val sharedMark = capture6 as AtomicLong
                val firstState = capture7 as MutableState<*>
                val secondState = capture8 as MutableState<*>
                val thirdState = capture9 as MutableState<*>
                val player = arg as ExoPlayer
                // A fresh counter and two marks are created for each player, both marks starting
                // at Long.MIN_VALUE. They are given to both the message callback and the event
                // listener, so those two share them.
                val atomicInteger = AtomicInteger(0)
                val firstMark = AtomicLong(Long.MIN_VALUE)
                val secondMark = AtomicLong(Long.MIN_VALUE)
                // Read once here, so all three listeners keep the trailer flag the launch state
                // had when this player arrived.
                val isTrailer = launchState.isTrailer
                val playerMessageCallback = PlayerMessageCallback(atomicFlag, viewModel, isTrailer, secondMark, atomicInteger, firstMark, floatState, activity, launchStateRef, sharedMark, firstState, secondState)
                val impl = player as ExoPlayerImpl
                // Confirms the call runs on the player's application thread before the message and
                // listeners below are created on it.
                impl.verifyApplicationThread()
                // Hand the callback to the frame metadata listener target as message type 7.
                val message = impl.createMessageInternal(impl.frameMetadataListener)
                message.setType(7)
                message.setPayload(playerMessageCallback)
                message.send()
                // Registered directly in the listener set after the message is sent. Besides the
                // counter and marks, it shares atomicFlag with the others and is the only receiver
                // of thirdState.
                impl.listeners.add(PlayerEventListener(atomicFlag, atomicInteger, firstMark, secondMark, viewModel, isTrailer, secondState, thirdState))
                // Shares activity, launchStateRef and sharedMark with the message callback, but
                // not the counter or the two marks.
                impl.addAnalyticsListener(PlayerAnalyticsListener(atomicFlag, viewModel, isTrailer, activity, launchStateRef, sharedMark, firstState, secondState))
            }
            1 -> {
                val onDone = capture0 as Function0<*>
                val firstState = capture7 as MutableState<Any?>
                val secondState = capture8 as MutableState<Any?>
                val actions = capture1 as WatchlistActions
                val firstText = capture2 as String
                val secondText = capture3 as String
                val thirdText = capture4 as String
                val fourthText = capture5 as String
                val number = capture6 as Int?
                val limitState = capture9 as MutableState<Any?>
                val result = arg as CreateTraktListResult
                // Both states are cleared before the result is inspected, so they end up false on
                // every path, including the throwing one.
                firstState.value = false
                secondState.value = false
                if (result is CreateTraktListResult.Success) {
                    // Inserts the new list's id between firstText and secondText, and passes
                    // number through even when it is null. Only after that is onDone called.
                    actions.addToWatchlist.invoke(firstText, result.watchlist.id, secondText, thirdText, fourthText, number)
                    onDone.invoke()
                } else if (result is CreateTraktListResult.LimitExceeded) {
                    // Stores the limit and the VIP flag together as a Pair. This is the one path
                    // that leaves onDone uncalled.
                    limitState.value = Pair(result.limit, result.isVip)
                } else {
                    // A result that is not Success, LimitExceeded or Error throws. Error ends by
                    // calling onDone like Success does, but nothing is added.
                    if (result !is CreateTraktListResult.Error) {
                        throw StartupException(0)
                    }
                    onDone.invoke()
                }
            }
            2 -> {
                val text = capture0 as String
                val callback = capture1 as Function1<*, *>
                val firstRequester = capture3 as FocusRequester
                val secondRequester = capture4 as FocusRequester
                val action = capture5 as Function0<*>
                val selectAction = capture6 as Function1<*, *>
                val firstState = capture7 as MutableState<*>
                val secondState = capture8 as MutableState<*>
                val viewModel = capture2 as SettingsViewModel
                val context = capture9 as Context
                val content = arg as LazyListIntervalContent
                // Items appear in call order: three fixed rows, the update dialog row, the filter
                // chip row, then three more fixed rows. Moving any of these calls moves that row
                // on screen.
                content.item(content = SettingRowKt.`_lambda$_1102076634`)
                content.item(content = SettingRowKt.`_lambda$_1253134755`)
                content.item(content = SettingRowKt.`lambda$694595678`)
                // The update dialog row and the filter chip row both receive firstRequester,
                // action, selectAction and secondState, so they act on the same focus target and
                // state.
                val updateDialogLambda = UpdateDialogLambda(text, callback, firstRequester, secondRequester, action, selectAction, firstState, secondState)
                content.item(content = ComposableLambdaImpl(-1652641185, true, updateDialogLambda))
                val filterChipRowLambda = FilterChipRowLambda(firstRequester, viewModel, context, action, selectAction, secondState)
                content.item(content = ComposableLambdaImpl(295089248, true, filterChipRowLambda))
                content.item(content = SettingRowKt.`_lambda$_2052147615`)
                content.item(content = SettingRowKt.`_lambda$_104417182`)
                content.item(content = SettingRowKt.`lambda$1843313251`)
            }
            3 -> {
                val list = capture0 as List<*>
                val secondList = capture1 as List<*>
                val eocdRecord = capture2 as EocdRecord
                val coroutineScope = capture3 as CoroutineScope
                val thirdList = capture4 as List<*>
                val lazyListState = capture5 as LazyListState
                val fourthList = capture6 as List<*>
                val audioFocusBook = capture7 as AudioFocusBook
                val parcelableSnapshotMutableIntState = capture8 as ParcelableSnapshotMutableIntState
                val focusRequester = capture9 as FocusRequester
                val content = arg as LazyListIntervalContent
                val boardScreenLambda = BoardScreenLambda(20, 0.toByte())
                // The item count is the list's length at the moment this content lambda runs.
                // Entries added later only show after the lambda runs again.
                val size = list.size
                val callback = ContinuationCallback(boardScreenLambda, 8, list)
                val trackSettingsItems = TrackSettingsItems(3, list)
                val episodeRowsItems = EpisodeRowsItems(list, secondList, eocdRecord, coroutineScope, thirdList, lazyListState, fourthList, audioFocusBook, parcelableSnapshotMutableIntState, focusRequester)
                // Follows the items(count, key, contentType, itemContent) shape. callback supplies
                // keys, trackSettingsItems the content type, and episodeRowsItems composes each
                // row, all reading the same list by index.
                content.items(size, callback, trackSettingsItems, ComposableLambdaImpl(2039820996, true, episodeRowsItems))
            }
            else -> {
                val items = capture0 as java.util.ArrayList<*>
                val reorderableItems = capture1 as EnumEntries<*>
                val episodes = capture2 as List<*>
                val eocdRecord = capture3 as EocdRecord
                val scope = capture4 as CoroutineScope
                val listState = capture5 as LazyListState
                val lastFocusedEpisodeId = capture7 as MutableState<*>
                val requesters = capture6 as PaneRequesters
                val seasons = capture8 as List<*>
                val episodeBoolArray = capture9 as List<*>
                val content = arg as LazyListIntervalContent
                val boardScreenLambda = BoardScreenLambda(24, 0.toByte())
                // Same shape as the previous branch, with items as the indexed list and a count
                // fixed at its current size.
                val size = items.size
                val callback = ContinuationCallback(boardScreenLambda, 16, items)
                val glassReorderListItems = GlassReorderListItems(4, items)
                // The arguments follow EpisodeRowsItems' own order, with lastFocusedEpisodeId
                // before requesters, which is not the order the slots hold them in.
                val episodeRowsItems = EpisodeRowsItems(items, reorderableItems, episodes, eocdRecord, scope, listState, lastFocusedEpisodeId, requesters, seasons, episodeBoolArray)
                // GlassReorderListItems supplies the content type here in place of
                // TrackSettingsItems. The key callback and row content are built the same way as
                // in variant 3.
                content.items(size, callback, glassReorderListItems, ComposableLambdaImpl(2039820996, true, episodeRowsItems))
            }
        }
    }
}
