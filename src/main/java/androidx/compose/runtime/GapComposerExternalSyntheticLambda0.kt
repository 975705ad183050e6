/*
 * Packs many small no-argument callbacks into one Function0 class: each instance holds three
 * captured values and an integer `$r8$classId`, and invoke picks a branch by that integer, casts
 * the three slots to the types that branch expects and runs it. Some branches do Compose runtime
 * and foundation work: running against a swapped change list and reader, settling bring-into-view
 * requests, building a lazy list item provider, relocating a rectangle, building a composition
 * stack trace and a compare-and-set decrement. The rest are app actions such as building backend
 * HTTP requests, toggling playback, checking permissions, retrying trailers, setting layout
 * anchors and restoring list scroll. The slots are cast with plain `as`, so a caller that pairs a
 * classId with captures of other types makes invoke throw ClassCastException. Any classId outside
 * 0 to 21 falls to the last branch.
 */
package androidx.compose.runtime

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.ContentInViewNodeKt
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListMeasureResult
import androidx.compose.foundation.lazy.LazyListMeasuredItem
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.`LazyListState$requestScrollToItem$1`
import androidx.compose.foundation.lazy.layout.LazyLayoutBeyondBoundsInfo
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.ScopeMap
import androidx.compose.runtime.composer.gapbuffer.GapAnchor
import androidx.compose.runtime.composer.gapbuffer.SlotReader
import androidx.compose.runtime.composer.gapbuffer.SlotWriter
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.runtime.composer.gapbuffer.changelist.ComposerChangeListWriter
import androidx.compose.runtime.composer.gapbuffer.changelist.OperationErrorContext
import androidx.compose.runtime.internal.AtomicInt
import androidx.compose.runtime.internal.AwaiterQueue
import androidx.compose.runtime.tooling.ComposeStackTrace
import androidx.compose.runtime.tooling.ComposeStackTraceFrame
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.unit.IntSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.navigation.compose.`DialogHostKt$DialogHost$1$1`
import androidx.startup.StartupException

import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DeviceUpdateRequest
import app.selvivia.androidtv.network.RegistrationFailureDiagnosticRequest
import app.selvivia.androidtv.network.TrailerVideo
import app.selvivia.androidtv.playback.trailer.EmbedSession
import app.selvivia.androidtv.playback.trailer.TrailerEmbedEngine
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import app.selvivia.androidtv.ui.components.`FilterChipRowKt$FilterChipRow$1$1`
import app.selvivia.androidtv.ui.components.GlassToastController
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.components.PlayerControlsKt
import app.selvivia.androidtv.ui.components.QuickSettingRow
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.grid.GridScreenSource
import app.selvivia.androidtv.ui.screens.grid.GridScreenUiState
import app.selvivia.androidtv.ui.screens.grid.GridScreenViewModel
import app.selvivia.androidtv.ui.screens.grid.GridSection
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsUiState
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreenKt
import app.selvivia.androidtv.ui.screens.settings.PickerOption
import app.selvivia.androidtv.ui.screens.settings.RecoveryEmailViewModel
import app.selvivia.androidtv.ui.screens.settings.`RecoveryEmailViewModel$remove$1`
import app.selvivia.androidtv.ui.shell.`AppShellKt$$ExternalSyntheticLambda1`
import app.selvivia.androidtv.ui.takeover.`StreamsTakeoverContentKt$StreamsTakeoverContent$anchor$1$1`

import coil.size.Dimension

import com.google.common.base.Splitter

import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One callable shared by all branches; nothing is computed at construction, and all work happens
 * when invoke is called.
 */
class `GapComposer$$ExternalSyntheticLambda0`(first: Any?, second: Any?, third: Any?, classId: Int) : Function0<Any?> {
    /**
     * Selects the branch invoke runs; `f$0`, `f$1` and `f$2` hold that branch's captures, and
     * their meaning changes with this value.
     */
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = first
    @JvmField val `f$1`: Any? = second
    @JvmField val `f$2`: Any? = third

    /**
     * Builds the classId 0 form, storing composer, change list and reader in the three slots in
     * that order.
     */
    constructor(
        composer: GapComposer,
        list: ChangeList,
        reader: SlotReader,
        reference: MovableContentStateReference,
    ) : this(composer, list, reader, 0)

    /**
     * Runs the branch chosen by `$r8$classId` and returns its value: a built object for branches
     * 2, 3, 4, 6 and 7, and Unit for most others.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> {
                val composer = `f$0` as GapComposer
                val list = `f$1` as ChangeList
                val reader = `f$2` as SlotReader
                // The writer's current change list is saved before the swap so the outer finally
                // can put it back.
                val changeListWriter: ComposerChangeListWriter = composer.changeListWriter
                val changeList = changeListWriter.changeList
                try {
                    changeListWriter.changeList = list
                    val previousReader = composer.reader
                    val nodeCountOverrides = composer.nodeCountOverrides
                    val providerUpdates = composer.providerUpdates
                    // Overrides and provider updates are cleared for the nested run and saved
                    // first, so the run does not see the enclosing composition's values.
                    composer.nodeCountOverrides = null
                    composer.providerUpdates = null
                    // The nested try/finally blocks restore implicitRootStart, then the reader,
                    // overrides and provider updates, then the change list, which is the reverse
                    // of the order they were saved. The composer ends in its prior state whether
                    // the body returns or throws.
                    try {
                        composer.reader = reader
                        val implicitRootStart = changeListWriter.implicitRootStart
                        try {
                            changeListWriter.implicitRootStart = false
                            throw NullPointerException()
                        } finally {
                            changeListWriter.implicitRootStart = implicitRootStart
                        }
                    } finally {
                        composer.reader = previousReader
                        composer.nodeCountOverrides = nodeCountOverrides
                        composer.providerUpdates = providerUpdates
                    }
                } finally {
                    changeListWriter.changeList = changeList
                }
            }
            1 -> {
                // Settles pending bring-into-view requests, then recomputes how far the node still
                // has to scroll.
                val node = `f$0` as ContentInViewNode
                val state = `f$1` as UpdatableAnimationState
                val spec = `f$2` as BringIntoViewSpec
                val bringIntoViewRequests: LazyLayoutBeyondBoundsInfo = node.bringIntoViewRequests
                // Resume every trailing request whose bounds are already fully visible.
                while (true) {
                    val beyondBoundsItems: MutableVector<*> = bringIntoViewRequests.beyondBoundsItems
                    var size = beyondBoundsItems.size
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    // The vector is treated as a stack: the last element is examined here and
                    // removed below, so requests are settled from the end backwards.
                    size--
                    val rect = (beyondBoundsItems.content[size] as ContentInViewNode.Request).currentBounds() as Rect?
                    if (if (rect == null) false
                        else !ContentInViewNode.`isMaxVisible__EQwtKw$default`(node, rect, 0L, 0L, 3)) {
                        break
                    }
                    // The same last element that was just checked is removed, and its continuation
                    // is resumed with Unit so the suspended caller returns.
                    val remainingItems: MutableVector<*> = bringIntoViewRequests.beyondBoundsItems
                    (remainingItems.removeAt(remainingItems.size - 1) as ContentInViewNode.Request).continuation
                        .resumeWith(Result.success(Unit))
                }
                // Tracking of the focused child ends only once its rectangle is known and fully
                // visible; a null focused rectangle keeps tracking on.
                if (node.trackingFocusedChild) {
                    val rect = node.getFocusedRect() as Rect?
                    if (rect != null && ContentInViewNode.`isMaxVisible__EQwtKw$default`(node, rect, 0L, 0L, 3)) {
                        node.trackingFocusedChild = false
                    }
                }
                // The delta is computed after the requests above are removed, so settled requests
                // no longer affect the animation target.
                state.value = ContentInViewNode.`_access$calculateScrollDelta_I_oMVgE`(node, spec, 0L)
                Unit
            }
            2 -> {
                val state = `f$0` as DerivedSnapshotState<*>
                val listState = `f$1` as LazyListState
                val impl = `f$2` as LazyItemScopeImpl
                // Both values are read from snapshot state, so a caller that derives state from
                // this lambda is recomputed when the interval content or the nearest range
                // changes.
                val value = state.value as LazyListIntervalContent
                val nearestRange = listState.scrollPosition.nearestRangeState.value as IntRange
                val splitter = Splitter(nearestRange, value)
                LazyListItemProviderImpl(listState, value, impl, splitter)
            }
            3 -> {
                val node = `f$0` as BringIntoViewResponderNode
                // Returns null when no local rectangle can be found; otherwise it returns the
                // rectangle moved by the responder's relocation offset.
                val rect = BringIntoViewResponderNode.`bringIntoView$localRect`(node, `f$1` as NodeCoordinator,
                    `f$2` as `DialogHostKt$DialogHost$1$1`)
                var relocated: Any? = null
                if (rect != null) {
                    val responder: ContentInViewNode = node.responder
                    // A viewport size still equal to the unspecified marker means the node has not
                    // been placed yet, and that case throws IllegalStateException.
                    if (IntSize.equals_impl0(responder.viewportSize, ContentInViewNodeKt.UnspecifiedIntSize)) {
                        InlineClassHelperKt.throwIllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // Flipping the sign bit of both packed coordinates negates the offset.
                    relocated = rect.translate_k_4lQ0M(responder.relocationOffset_fbGrOKE(rect,
                        responder.`getViewportSizeOrZero_YbymL2g$foundation`(), 0L) xor -0x7FFFFFFF80000000L)
                }
                relocated
            }
            4 -> {
                val anchor = `f$0` as GapAnchor?
                val writer = `f$1` as SlotWriter
                val context = `f$2` as OperationErrorContext
                // With an anchor, the writer moves by the distance from its current group to the
                // anchor's index, for example from group 10 to anchor 14 by 4. Without one it
                // stays where it is.
                if (anchor != null) {
                    writer.advanceBy(writer.anchorIndex(anchor) - writer.currentGroup)
                }
                // Frames are built from the writer's current group, and the last of them supplies
                // the group offset passed on to the error context.
                val writerFrames = ScopeMap.buildTrace(writer, null, writer.currentGroup, null)
                val lastFrame = writerFrames.lastOrNull() as ComposeStackTraceFrame?
                val groupOffset: Int? = lastFrame?.groupOffset
                var contextFrames = context.buildStackTrace(groupOffset)
                // The first context frame keeps its key and source info but takes the writer's
                // offset. For example, writer frames [A, B with offset 7] and context frames [C,
                // D] give [A, B, C with offset 7, D].
                if (groupOffset != null && contextFrames.isNotEmpty()) {
                    val firstFrame = contextFrames.first() as ComposeStackTraceFrame
                    val rest = contextFrames.drop(1)
                    val groupKey = firstFrame.groupKey
                    val sourceInfo = firstFrame.sourceInfo
                    contextFrames = listOf(ComposeStackTraceFrame(groupKey, sourceInfo, groupOffset)) + rest
                }
                // Writer frames come first and context frames follow, in the order the two lists
                // were built.
                val trace = writerFrames + contextFrames
                val sourceInformationEnabled = context.sourceInformationEnabled
                ComposeStackTrace(trace, sourceInformationEnabled)
            }
            5 -> {
                val awaiter = `f$0` as AwaiterQueue.Awaiter
                val builder = `f$1` as Request.Builder
                val ref = `f$2` as Ref.IntRef
                // The awaiter is cancelled before the counter is touched.
                awaiter.cancel()
                val headers: AtomicInteger = builder.headers as AtomicInt
                val element = ref.element
                var current: Int
                // Decrement only while bits 27-30 still hold the captured value.
                do {
                    current = headers.get()
                } while (!headers.compareAndSet(current,
                        if (((current ushr 27) and 0xf) == element) current - 1 else current))
                Unit
            }
            6 -> {
                val client = `f$0` as BackendHttpClient
                val request = `f$1` as DeviceUpdateRequest
                val token = `f$2` as String
                val json: Json = client.json
                // The request is serialized to a JSON string with the client's configured Json
                // instance before the HTTP request is built.
                val body = json.encodeToString(DeviceUpdateRequest.serializer(), request)
                val builder = Request.Builder()
                builder.url("https://api.backend.example".trimEnd('/') + "/devices/me")
                // This is the only one of the two request branches that adds a bearer
                // Authorization header, built from the captured token.
                builder.addHeader("Authorization", "Bearer $token")
                // PATCH with a JSON body; the request is only built and returned here, not sent.
                builder.method("PATCH", body.toRequestBody("application/json".toMediaType()))
                builder.build()
            }
            7 -> {
                val client = `f$0` as BackendHttpClient
                val request = `f$1` as RegistrationFailureDiagnosticRequest
                val baseUrl = `f$2` as String
                val json: Json = client.json
                val body = json.encodeToString(RegistrationFailureDiagnosticRequest.serializer(), request)
                val builder = Request.Builder()
                // trimEnd removes every trailing slash from the base, so a base ending in one or
                // more slashes still yields exactly one slash before the path.
                builder.url(baseUrl.trimEnd('/') + "/diagnostics/registration-failure")
                // POST with a JSON body and no Authorization header; the branch returns the built
                // request without sending it.
                builder.method("POST", body.toRequestBody("application/json".toMediaType()))
                builder.build()
            }
            8 -> {
                val function = `f$0` as Function0<*>
                val guardState = `f$1` as MutableState<Boolean>
                val flagState = `f$2` as MutableState<Boolean>
                // When the guard is true, nothing happens. Otherwise the flag is set to false
                // before the function runs, so the function already sees it as false.
                if (!guardState.value) {
                    flagState.value = false
                    function.invoke()
                }
                Unit
            }
            9 -> {
                val row = `f$0` as QuickSettingRow
                val option = `f$1` as PickerOption
                val state = `f$2` as MutableState<List<*>>
                (row as QuickSettingRow.Pick).onSelect.invoke(option.id)
                // Pops the last entry from the list state after the selection; an empty list stays
                // empty.
                state.value = state.value.dropLast(1)
                Unit
            }
            10 -> {
                val player = `f$0` as ExoPlayer
                val state = `f$1` as MutableState<*>
                val longState = `f$2` as ParcelableSnapshotMutableLongState
                val impl = player as ExoPlayerImpl
                // Pauses when playback is set to play when ready and plays otherwise, so each call
                // flips the state.
                if (impl.playWhenReady) {
                    impl.pause()
                } else {
                    impl.play()
                }
                // Controls are shown after every toggle, whichever way it went.
                PlayerControlsKt.`PlayerControls$showControls`(state, longState)
                Unit
            }
            11 -> {
                val function = `f$0` as Function0<*>
                val context = `f$1` as Context
                // When the state is true, the function runs. Otherwise, on API 26 and above, the
                // system settings screen for allowing installs from this package opens, and on
                // older versions nothing happens.
                if ((`f$2` as MutableState<Boolean>).value) {
                    function.invoke()
                } else {
                    if (Build.VERSION.SDK_INT >= 26) {
                        val uri = Uri.parse("package:" + context.packageName)
                        val intent = Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri)
                        // FLAG_ACTIVITY_NEW_TASK
                        intent.addFlags(268435456)
                        context.startActivity(intent)
                    }
                }
                Unit
            }
            12 -> {
                val engine = `f$0` as TrailerEmbedEngine
                val valueState = `f$1` as MutableState<Any?>
                val attemptCounter = `f$2` as ParcelableSnapshotMutableIntState
                // Clears the shown value and bumps the attempt counter in state, for example from
                // 1 to 2, before touching the engine.
                valueState.value = null
                attemptCounter.intValue = attemptCounter.intValue + 1
                val session: EmbedSession = engine.session
                // For example, a session on attempt 2 is replaced by attempt 3 with the same
                // video, and the new session is set before startAttempt is called.
                val nextAttempt = session.attempt + 1
                val video: TrailerVideo = session.video
                engine.session = EmbedSession(nextAttempt, video)
                engine.startAttempt()
                Unit
            }
            13 -> {
                val model = `f$0` as DetailsViewModel
                val function = `f$1` as Function1<String, *>
                val id = `f$2` as Int
                // The flag is set before the callback runs, and the id is passed as text, so 42
                // becomes "42".
                model.collectionReturn = true
                function.invoke(id.toString())
                Unit
            }
            14 -> {
                val function = `f$0` as Function1<String, *>
                val value = `f$1` as String
                val callback = `f$2` as Function0<*>
                // The value callback always runs before the completion callback.
                function.invoke(value)
                callback.invoke()
                Unit
            }
            15 -> {
                val model = `f$0` as FocusStateViewModel
                val target = `f$1` as LayoutSettingsTarget
                val gridModel = `f$2` as GridScreenViewModel
                val anchorKey = target.anchorKey
                var anchor: LayoutSwapAnchor? = null
                // Sectioned sources anchor on the selected section's slug. An out-of-range index,
                // a missing section or a null slug leaves the anchor null, and Single sources also
                // leave it null.
                val source: GridScreenSource = gridModel.source
                if (source is GridScreenSource.Sectioned) {
                    val sections = gridModel.sections
                    val section = sections.getOrNull(
                        (gridModel._uiState.value as GridScreenUiState).selectedSectionIndex) as GridSection?
                    if (section != null) {
                        val slug = section.slug
                        if (slug != null) {
                            anchor = LayoutSwapAnchor(2, null, slug)
                        }
                    }
                } else if (source !is GridScreenSource.Single) {
                    throw StartupException(0)
                }
                // The anchor is set even when it is null, which replaces any anchor stored earlier
                // under this key.
                model.setLayoutSwapAnchor(anchorKey, anchor)
                Unit
            }
            16 -> {
                val model = `f$0` as FocusStateViewModel
                val target = `f$1` as LayoutSettingsTarget
                val state = `f$2` as MutableState<*>
                val anchorKey = target.anchorKey
                var anchor: LayoutSwapAnchor? = null
                // Reads the hub state twice for items and index; an index past the end or a
                // slug-less item gives a null anchor.
                val items = (state.value as HubPosterRowsUiState).items
                val item = items.getOrNull((state.value as HubPosterRowsUiState).appliedItemIndex) as HubItem?
                if (item != null) {
                    val slug = item.slug
                    if (slug != null) {
                        anchor = LayoutSwapAnchor(2, null, slug)
                    }
                }
                model.setLayoutSwapAnchor(anchorKey, anchor)
                Unit
            }
            17 -> {
                val shownState = `f$0` as MutableState<Boolean>
                val searchState = `f$1` as MutableState<*>
                val focusRequesters = `f$2` as List<*>
                // Hides the screen and passes false to the search-state lambda before moving
                // focus.
                shownState.value = false
                NativeSearchScreenKt.`NativeSearchScreen$lambda$60`(searchState, false)
                // Focus moves to the fourth requester. runCatching swallows any failure, including
                // a list shorter than four entries.
                runCatching {
                    FocusRequester.`requestFocus_3ESFkO8$default`(focusRequesters[3] as FocusRequester)
                }
                Unit
            }
            18 -> {
                val context = `f$0` as Context
                val function = `f$1` as Function0<*>
                val launcher = `f$2` as ManagedActivityResultLauncher<*, *>
                // A result of 0 means the permission is granted, so the function runs at once;
                // otherwise the launcher asks for the permission.
                if (Dimension.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0) {
                    function.invoke()
                } else {
                    launcher.launch()
                }
                Unit
            }
            19 -> {
                val function = `f$0` as Function1<Any?, *>
                val profile = `f$1` as Profile
                (`f$2` as MutableState<Boolean>).value = false
                function.invoke(profile.id)
                Unit
            }
            20 -> {
                val model = `f$0` as RecoveryEmailViewModel
                val controller = `f$1` as GlassToastController
                val message = `f$2` as String
                // Hands write a callback made from the toast controller and message, together with
                // a remove coroutine block built for this model.
                model.write(`AppShellKt$$ExternalSyntheticLambda1`(controller, 6, message),
                    `RecoveryEmailViewModel$remove$1`(model, null, 2))
                Unit
            }
            21 -> {
                val anchor = `f$0` as `StreamsTakeoverContentKt$StreamsTakeoverContent$anchor$1$1`
                val list = `f$1` as List<*>
                val state = `f$2` as LazyListState
                val keys = anchor.keys
                // The reference check means a call with the same list instance does nothing; a new
                // list instance, even one with equal contents, is handled.
                if (keys !== list) {
                    // The first list seen is only stored. Later lists try to keep the first
                    // visible item in view.
                    if (keys != null) {
                        val layoutInfo = state.layoutInfo
                        val scrollPosition = state.scrollPosition
                        val item = layoutInfo.visibleItemsInfo.firstOrNull() as LazyListMeasuredItem?
                        val key: Any? = item?.key
                        val keyString = key as? String
                        // Only String keys are looked up. For example, with old keys [a, b, c],
                        // "b" first visible at index 1, and new list [x, a, b, c], indexOf gives
                        // 2, which differs from 1, so the list snaps to index 2.
                        val index = if (keyString == null) -1 else list.indexOf(keyString)
                        // Index -1 (key missing) or an unchanged index leaves the scroll position
                        // alone.
                        if (index >= 0 && index != scrollPosition.index) {
                            val scrollOffset = scrollPosition.scrollOffset
                            // While a scroll is in progress, the scroll-to-item block is launched
                            // on the measure result's coroutine scope before the snap.
                            if (state.scrollableState.isScrollInProgress) {
                                (state.layoutInfoState.value as LazyListMeasureResult).coroutineScope.launch(
                                    block = `LazyListState$requestScrollToItem$1`(0, state, null)
                                        as suspend CoroutineScope.() -> Unit)
                            }
                            // The snap keeps the current scroll offset, so the anchored item stays
                            // at the same pixel position.
                            state.`snapToItemIndexInternal$foundation`(index, scrollOffset, false)
                        }
                    }
                    // The new list is stored whether or not a snap happened, so the next call
                    // compares against it.
                    anchor.keys = list
                }
                Unit
            }
            else -> {
                // Reached for every classId not matched above; it launches the filter chip row's
                // block on the captured scope and returns without waiting for it.
                val scope = `f$0` as CoroutineScope
                val state = `f$1` as LazyListState
                val list = `f$2` as List<*>
                scope.launch(
                    block = `FilterChipRowKt$FilterChipRow$1$1`(state, list, null) as suspend CoroutineScope.() -> Unit)
                Unit
            }
        }
    }
}
