/*
 * Packs several composable callbacks into one Function2 type: each constructor records an integer
 * selector and up to seven captured values, and invoke switches on that selector, casts the slots
 * back to their expected types and forwards them to a streams, list, search, audio or settings
 * composable. Selector 0 and the fallback branch run a skippable group and cache callback objects
 * with rememberedValue and updateRememberedValue, so those objects are rebuilt only when their
 * keys change. Selector 2 is not composable: it receives a hub item and an index, updates discover
 * state and writes a string into a MutableState. The argument order in each constructor must match
 * the casts in the branch it selects.
 */
package app.selvivia.androidtv.ui.screens

import androidx.activity.`OnBackPressedDispatcher$addCallback$1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Stack
import androidx.compose.runtime.State
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.DpKt

import app.selvivia.androidtv.MainActivityComposeLambda
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.PlaybackUiState
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.components.HubRowKt
import app.selvivia.androidtv.ui.components.NewListTarget
import app.selvivia.androidtv.ui.player.AudioSettingsCallbacks
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreenKt
import app.selvivia.androidtv.ui.takeover.AudioTakeoverContentKt
import app.selvivia.androidtv.ui.takeover.StreamsTakeoverContentKt
import app.selvivia.androidtv.ui.takeover.TakeoverCommonKt
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.theme.GlassTokens

import coil.decode.DecodeUtils

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.internal.`LockFreeLinkedListNode$toString$1`

import okio.internal.EocdRecord

/**
 * Several composable lambdas sharing one class; [classId] selects the body that [invoke] runs
 * and the captured values are read from [captured0]..[captured6].
 */
@Suppress("UNCHECKED_CAST")
class PlayerScreenLambda : Function2<Any?, Any?, Any?> {
    /**
     * Read only by invoke. Values 0 through 4 pick the named branches, and any other value,
     * including the 5 set by the first constructor, falls into the lazy column branch.
     */
    @JvmField val classId: Int
    /**
     * The meaning of each slot depends on classId. Slots are cast inside invoke, so a value of the
     * wrong type throws ClassCastException only when that branch runs.
     */
    @JvmField val captured0: Any?
    @JvmField val captured1: Any?
    @JvmField val captured2: Any?
    @JvmField val captured3: Any?
    @JvmField val captured4: Any?
    @JvmField val captured5: Any?
    @JvmField val captured6: Any?

    constructor(
        state: LazyListState, list: ArrayList<*>, map: LinkedHashMap<*, *>,
        callbacks: PlayerSettingsCallbacks, list1: List<*>, record: EocdRecord, function: Function1<*, *>
    ) {
        // 5 has no branch of its own and reaches the else branch, whose casts expect exactly this
        // argument order.
        classId = 5
        captured0 = state
        captured1 = list
        captured2 = map
        captured3 = callbacks
        captured4 = list1
        captured5 = record
        captured6 = function
    }

    /**
     * For the composable branches p1 is the composer and p2 the changed flags, but for selector 2
     * they are a HubItem and an index. Every branch returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // rememberedValue returns this sentinel when nothing has been stored in the slot yet, so
        // the identity checks below detect the first composition.
        val empty = Composer.Empty
        val unit = Unit
        when (classId) {
            0 -> {
                val playback = captured0 as PlaybackFacade
                val streamsEntryFocus = captured1 as TakeoverEntryFocus
                val startPlayback = captured2 as Function3<*, *, *, *>
                val streamScreenEntry = captured3 as `LockFreeLinkedListNode$toString$1`
                val playbackUiState = captured4 as MutableState<*>
                val playbackStream = captured5 as State<*>
                val sourceUrl = captured6 as State<*>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The group runs unless the changed flags allow skipping it
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The launch state is fetched again for each field. When it is null, logo and
                    // preferredAutoplayAddonUrl become null, title becomes an empty string, and
                    // the groups, URLs and name map become empty.
                    val logo = (streamScreenEntry.get() as PlayerLaunchState?)?.logo
                    val title = (streamScreenEntry.get() as PlayerLaunchState?)?.title ?: ""
                    val streamsContextLine = (playbackUiState.value as PlaybackUiState).streamsContextLine
                    val streamGroups = (streamScreenEntry.get() as PlayerLaunchState?)?.streamGroups ?: emptyList()
                    val addonUrls = (streamScreenEntry.get() as PlayerLaunchState?)?.addonUrls ?: emptyList()
                    val addonNameByUrl = (streamScreenEntry.get() as PlayerLaunchState?)?.addonNameByUrl ?: emptyMap()
                    val preferredAutoplayAddonUrl =
                        (streamScreenEntry.get() as PlayerLaunchState?)?.preferredAutoplayAddonUrl
                    val isLoadingMoreStreams = (playbackUiState.value as PlaybackUiState).isLoadingMoreStreams
                    // Both values are read from snapshot states. For the URL, the sourceUrl state
                    // wins, and the launch state's transportUrl is used only when that state holds
                    // null.
                    val stream = playbackStream.value as Stream?
                    val transportUrl = sourceUrl.value as String?
                        ?: (streamScreenEntry.get() as PlayerLaunchState?)?.transportUrl
                    val currentLabel = DpKt.stringResource(R.string.player_streams_current_last_played, composer)
                    val scrimRowFills = TakeoverCommonKt.ScrimRowFills
                    // The refreshStreams reference is keyed only on the facade instance, so a new
                    // one is built on first composition or when a different PlaybackFacade is
                    // captured.
                    val playbackChanged = composer.changedInstance(playback)
                    var refreshStreams = composer.rememberedValue()
                    if (playbackChanged || refreshStreams === empty) {
                        refreshStreams = `OnBackPressedDispatcher$addCallback$1`(
                            0, playback, PlaybackFacade::class.java,
                            "refreshStreams", "refreshStreams()V", 0, 0, 12
                        )
                        composer.updateRememberedValue(refreshStreams)
                    }
                    val refreshStreamsReference = refreshStreams as FunctionReferenceImpl
                    // This uses the non-short-circuit or, so both comparisons run on every pass
                    // and each key's stored value stays in step with the composer's slots.
                    val selectionChanged = composer.changedInstance(playback) or composer.changed(startPlayback)
                    var onStreamSelected = composer.rememberedValue()
                    if (selectionChanged || onStreamSelected === empty) {
                        // The selection callback captures both the facade and startPlayback, so a
                        // change in either rebuilds it.
                        onStreamSelected = PlayerScreenStreamSelectedLambda(playback, startPlayback)
                        composer.updateRememberedValue(onStreamSelected)
                    }
                    // Receives the remembered selection callback and refresh reference, and passes
                    // null in the argument after the selection callback.
                    StreamsTakeoverContentKt.StreamsTakeoverContent(
                        logo, title, streamsContextLine, streamGroups,
                        addonUrls, addonNameByUrl, isLoadingMoreStreams, stream, transportUrl, currentLabel,
                        streamsEntryFocus, onStreamSelected as Function2<Any?, Any?, Unit>, null, scrimRowFills,
                        preferredAutoplayAddonUrl, refreshStreamsReference as Function0<Unit>, composer, 0, 4096
                    )
                } else {
                    // When skipping is allowed, the group's previous output is kept and none of
                    // the state above is read.
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val target = captured0 as NewListTarget
                val s = captured1 as String
                val s1 = captured2 as String
                val s2 = captured3 as String
                val s3 = captured4 as String
                val integer = captured5 as Int?
                val function = captured6 as Function0<Unit>
                val composer = p1 as GapComposer
                p2 as Int
                // This branch has no skip check and calls CreateListFlow on every invocation with
                // the seven captured values unchanged.
                HubRowKt.CreateListFlow(
                    target, s, s1, s2, s3, integer, function, composer,
                    Stack.updateChangedFlags(1572865)
                )
                return unit
            }
            2 -> {
                val s = captured0 as String
                val state = captured1 as ParcelableSnapshotMutableIntState
                val source = captured2 as HubChipsSource
                val model = captured3 as FocusStateViewModel
                val s1 = captured5 as String
                val integer = captured6 as Int?
                val state1 = captured4 as MutableState<Any?>
                // Here the two parameters are the chosen hub item and its index rather than a
                // composer and flags.
                val item = p1 as HubItem
                val intValue = p2 as Int
                // Both discover calls receive the literal 3. The gated update also gets the
                // captured source, model, string and nullable int, plus "content", the index and
                // the item's slug.
                DecodeUtils.`DiscoverScreen$lambda$16`(state, 3)
                DecodeUtils.`DiscoverScreen$updateDiscoverLiveStateGated`(
                    source, model, s1, integer, 3, "content",
                    intValue, item.slug
                )
                // The captured string is written into the MutableState only after both discover
                // calls have returned.
                state1.value = s
                return unit
            }
            3 -> {
                val s = captured0 as String
                val function = captured1 as Function1<Any?, Unit>
                val requester = captured2 as FocusRequester
                val function1 = captured3 as Function0<Unit>
                val function2 = captured4 as Function0<Unit>
                val function3 = captured5 as Function0<Unit>
                val modifier = captured6 as Modifier
                val composer = p1 as GapComposer
                p2 as Int
                // Forwards the captured query text, callbacks, focus requester and modifier
                // unchanged to the search field.
                NativeSearchScreenKt.EditableQueryField(
                    s, function, requester, function1, function2, function3,
                    modifier, composer, Stack.updateChangedFlags(221569)
                )
                return unit
            }
            4 -> {
                val s = captured0 as String
                val s1 = captured1 as String
                val list = captured2 as List<*>
                val function = captured3 as Function1<Any?, Unit>
                val callbacks = captured4 as AudioSettingsCallbacks
                val modifier = captured5 as Modifier
                val record = captured6 as EocdRecord
                val composer = p1 as GapComposer
                p2 as Int
                // Forwards the captured audio values and callbacks unchanged, with no skip check.
                AudioTakeoverContentKt.AudioTakeoverContent(
                    s, s1, list, function, callbacks, modifier, record,
                    composer, Stack.updateChangedFlags(1)
                )
                return unit
            }
            else -> {
                val state = captured0 as LazyListState
                val list = captured1 as ArrayList<*>
                val map = captured2 as LinkedHashMap<*, *>
                val callbacks = captured3 as PlayerSettingsCallbacks
                val list1 = captured4 as List<*>
                val record = captured5 as EocdRecord
                val function = captured6 as Function1<*, *>
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // The same skip rule as selector 0 applies: the body runs unless the changed flags
                // allow skipping.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val element = SizeKt.FillWholeMaxSize
                    val start = Arrangement.Start
                    val aligned = Arrangement.spacedBy_0680j_4(GlassTokens.RowGap)
                    // Zeros go in the first and third positions, and FOCUS_RING_ROOM and
                    // CONTENT_INSET_TOP in the second and fourth.
                    val padding = OffsetKt.`PaddingValues_a9UjIt4$default`(
                        0.0f,
                        TakeoverCommonKt.FOCUS_RING_ROOM, 0.0f, TakeoverCommonKt.CONTENT_INSET_TOP, 5
                    )
                    // The item content is keyed on every captured value except the list state. A
                    // change in any of the six rebuilds it, and or keeps every comparison running.
                    val contentChanged = composer.changed(list) or composer.changed(map) or
                        composer.changedInstance(callbacks) or composer.changed(list1) or
                        composer.changed(record) or composer.changed(function)
                    var content = composer.rememberedValue()
                    if (contentChanged || content === empty) {
                        // Built from the same six values, so the lazy column's items follow
                        // whatever lists, map, callbacks, record and function were captured.
                        content = MainActivityComposeLambda(
                            list, map, callbacks, list1, record,
                            function, 13
                        )
                        composer.updateRememberedValue(content)
                    }
                    // The captured LazyListState is passed through, so scroll position belongs to
                    // whoever created the lambda. Items are spaced by GlassTokens.RowGap and fill
                    // the whole available size.
                    ChangeList.LazyColumn(
                        element, state, padding, aligned, null, null, false, null,
                        content as Function1<Any?, Unit>, composer, 0, 488
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }

    constructor(
        facade: PlaybackFacade, focus: TakeoverEntryFocus,
        function: Function3<*, *, *, *>, o: `LockFreeLinkedListNode$toString$1`,
        state: MutableState<*>, state1: State<*>, state2: State<*>
    ) {
        // Selector 0 builds the streams takeover. Its slots line up with the casts in branch 0 of
        // invoke.
        classId = 0
        captured0 = facade
        captured1 = focus
        captured2 = function
        captured3 = o
        captured4 = state
        captured5 = state1
        captured6 = state2
    }

    // overloadMarker only keeps this constructor's signature apart from the others
    constructor(
        o: Any?, o1: Any?, o2: Any?, o3: Any?, o4: Any?, o5: Any?,
        o6: Any?, overloadMarker: Int, id: Int
    ) {
        // Takes any selector as given, so callers must pass values in the slot order that the
        // chosen branch casts.
        classId = id
        captured0 = o
        captured1 = o1
        captured2 = o2
        captured3 = o3
        captured4 = o4
        captured5 = o5
        captured6 = o6
    }

    constructor(
        s: String, state: ParcelableSnapshotMutableIntState,
        source: HubChipsSource, model: FocusStateViewModel, s1: String, integer: Int?, state1: MutableState<*>
    ) {
        // Slots are filled out of parameter order: state1 goes into slot 4, and s1 and integer go
        // into slots 5 and 6, matching branch 2's casts.
        classId = 2
        captured0 = s
        captured1 = state
        captured2 = source
        captured3 = model
        captured5 = s1
        captured6 = integer
        captured4 = state1
    }
}
