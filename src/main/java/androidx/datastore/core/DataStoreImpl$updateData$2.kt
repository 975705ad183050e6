/*
 * Packs many unrelated suspend bodies into one callable object. The kind given to the constructor
 * selects which body invoke runs, and the slots l0, outer, transform and collectionTmdbId are cast
 * to whatever that body expects. The bodies cover queued DataStore writes and reads, Compose
 * scrolling, press, bring-into-view and snapshot work, and lifecycle-bound flow collection. They
 * also cover profile events, addon loading, saved-collection sync and episode playback watchers.
 * Several bodies build a fresh instance of this same class with another kind for an inner step:
 * kind 5 wraps kind 4, kind 18 runs kind 17, and kind 22 runs kind 23 on the IO dispatcher. All
 * casts are unchecked, so pairing a kind with payloads of the wrong types fails with a
 * ClassCastException only when the body runs.
 */
package androidx.datastore.core

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.`MutatorMutex$mutateWith$2`
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.DefaultScrollableState
import androidx.compose.foundation.gestures.PressGestureScopeImpl
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.foundation.gestures.`ScrollingLogic$nestedScrollScope$1`
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.foundation.relocation.`BringIntoViewResponderNode$bringIntoView$2$1$1`
import androidx.compose.foundation.text.contextmenu.modifier.TextContextMenuToolbarHandlerNode
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProvider
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScopeImpl
import androidx.compose.runtime.`Recomposer$join$2`
import androidx.compose.runtime.Stack
import androidx.compose.runtime.snapshots.SnapshotKt
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.platform.GlobalSnapshotManager
import androidx.compose.ui.unit.DpKt
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.`FlowExtKt$collectAsStateWithLifecycle$1$1$1`
import androidx.lifecycle.compose.`FlowExtKt$collectAsStateWithLifecycle$1$1$1$1`
import androidx.media3.common.IllegalSeekPositionException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.navigation.compose.`DialogHostKt$DialogHost$1$1`
import app.selvivia.androidtv.AppContainerMapCollector
import app.selvivia.androidtv.MainActivityOnCreateCollector
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.CwEnrichmentStoreGetBlock
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.SyncSavedCollection
import app.selvivia.androidtv.playback.EpisodeFlowController
import app.selvivia.androidtv.playback.EpisodeFlowControllerRunListener
import app.selvivia.androidtv.playback.ProgressTracker
import app.selvivia.androidtv.playback.StreamResolver
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.components.GlassToastController
import app.selvivia.androidtv.ui.screens.grid.GridScreenStateLambda
import app.selvivia.androidtv.utils.AppLog
import coil.`RealImageLoader$executeMain$result$1`
import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlin.time.DurationKt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.FlowKt
import kotlinx.coroutines.flow.`FlowKt__LimitKt$dropWhile$$inlined$unsafeFlow$1`
import kotlinx.coroutines.flow.`FlowKt__LimitKt$dropWhile$1$1`
import kotlinx.coroutines.flow.`StartedLazily$command$1$1`
import kotlinx.coroutines.flow.StateFlowImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.`Handshake$peerCertificates$2`
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Suspend blocks of several callers in one class: [kind] picks the body that [invoke] runs,
 * and [l0], [outer], [transform] and [collectionTmdbId] hold what that body captured.
 */
@Suppress("UNCHECKED_CAST")
class `DataStoreImpl$updateData$2`(
    private val kind: Int,
    private val l0: Any?,
    private val outer: Any?,
    private val transform: Any?,
    private val collectionTmdbId: Int = 0
) : suspend (Any?) -> Any? {

    /**
     * The receiver is cast only for kinds whose body uses it; the other kinds ignore it. Any kind
     * not listed, negative values included, falls through to fetchMeta.
     */
    override suspend fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> updateData(receiver as CoroutineScope)
        1 -> produceTransitionState(receiver as ProduceStateScopeImpl<Any?>)
        2 -> emitPressCancel()
        3 -> emitInteraction()
        4 -> runScroll(receiver as ScrollScope)
        5 -> scrollWithMutex()
        6 -> runDragEvents(receiver as `ScrollingLogic$nestedScrollScope$1`)
        7 -> runNestedScroll(receiver as ScrollScope)
        8 -> handleTapPress()
        9 -> joinThenRun(receiver as CoroutineScope)
        10 -> bringIntoView()
        11 -> showContextMenu()
        12 -> collectStateIntoAnimatable(receiver as CoroutineScope)
        13 -> runRecompose(receiver as CoroutineScope)
        14 -> collectIntoState(receiver as ProduceStateScopeImpl<Any?>)
        15 -> advanceSnapshotsOnSignal()
        16 -> collectData(receiver as FlowCollector<Any?>)
        17 -> collectOnMainImmediate(receiver as CoroutineScope)
        18 -> collectWithLifecycle(receiver as ProduceStateScopeImpl<Any?>)
        19 -> observeProfileDeleted()
        20 -> observeLocalProfileRemoved()
        21 -> fetchAddonsInParallel(receiver as CoroutineScope)
        22 -> syncSavedCollection()
        23 -> putSavedCollection()
        24 -> listenForEndWithoutAutoplay(receiver as EpisodeFlowController.EndKey)
        25 -> loadEpisodeCredits(receiver as Triple<*, *, *>?)
        26 -> listenForBingeEnd(receiver as EpisodeFlowController.EndKey)
        27 -> saveProgressPeriodically(receiver as Pair<*, *>)
        28 -> updateEpisodeRuntime()
        else -> fetchMeta()
    }

    /**
     * Hands the transform to the write consumer and suspends until that consumer answers. The
     * update carries the transform, a deferred ack, the cache state seen at enqueue time and the
     * caller's coroutine context.
     */
    private suspend fun updateData(scope: CoroutineScope): Any? {
        val impl = outer as DataStoreImpl<Any?>
        val ack = CompletableDeferred<Any?>()
        val currentState = impl.inMemoryCache.currentState
        val update = Message.Update(transform as suspend (Any?) -> Any?, ack, currentState, scope.coroutineContext)
        val writeActor = impl.writeActor
        // Queue the update; the first message into an empty queue starts the consumer.
        val sendResult = (writeActor.runningAsyncCalls as BufferedChannel<Any?>).trySend(update)
        // A closed channel throws its close cause, or an IllegalSeekPositionException with the
        // message below when it was closed without one.
        if (sendResult.isClosed) {
            throw sendResult.exceptionOrNull() ?: IllegalSeekPositionException("Channel was closed normally")
        }
        // A send result that is neither closed nor successful fails this check with an
        // IllegalStateException.
        check(!sendResult.isFailure)
        // The atomic counter is shared by all writers, and only the caller that reads 0 here
        // launches the consumer in the actor's scope. For two concurrent writers, the first reads
        // 0 and launches, and the second reads 1 and only enqueues.
        if (((writeActor.runningSyncCalls as AtomicInt).delegate as AtomicInteger).getAndIncrement() == 0) {
            (writeActor.executorServiceOrNull as CoroutineScope).launch(
                block = `SimpleActor$offer$2`(writeActor, null, 0) as suspend CoroutineScope.() -> Unit
            )
        }
        // The value returned is whatever the consumer completes the ack with; if the ack is
        // completed with an exception, await rethrows it to this caller.
        return ack.await()
    }

    /**
     * Collects a snapshot-observing flow built from the transition and hands each emission to a
     * collector holding the produce scope, the transition and the MutableState from transform. It
     * returns only when that flow completes or the collection fails.
     */
    private suspend fun produceTransitionState(impl: ProduceStateScopeImpl<Any?>): Any? {
        val transition = outer as Transition<Any?>
        Stack.snapshotFlow(`Handshake$peerCertificates$2`(1, transition))
            .collect(`FlowKt__LimitKt$dropWhile$1$1`(impl, transition, transform as MutableState<Any?>, 1))
        return Unit
    }

    /**
     * Emits the cancel interaction on the source, then disposes the optional handle. The dispose
     * is reached only after emit returns normally, and a null handle is skipped.
     */
    private suspend fun emitPressCancel(): Any? {
        (l0 as MutableInteractionSourceImpl).emit(outer as PressInteraction.Cancel)
        (transform as DisposableHandle?)?.dispose()
        return Unit
    }

    /**
     * Same sequence as kind 2 but for any interaction: emit first, then dispose the handle if one
     * was captured.
     */
    private suspend fun emitInteraction(): Any? {
        (l0 as MutableInteractionSourceImpl).emit(outer as Interaction)
        (transform as DisposableHandle?)?.dispose()
        return Unit
    }

    /**
     * Marks the state as scrolling for exactly the duration of the scroll block in transform.
     */
    private suspend fun runScroll(scope: ScrollScope): Any? {
        val isScrollingState = (outer as DefaultScrollableState).isScrollingState
        isScrollingState.value = true
        try {
            (transform as suspend (Any?) -> Any?).invoke(scope)
        } finally {
            // The reset sits in finally, so a block that throws or is cancelled still leaves the
            // state not scrolling.
            isScrollingState.value = false
        }
        return Unit
    }

    /**
     * Runs the kind-4 body through the state's scroll mutex at the priority in outer, with the
     * state's scroll scope as receiver. This happens inside a child coroutineScope, which returns
     * only after all its children finish.
     */
    private suspend fun scrollWithMutex(): Any? {
        val state = l0 as DefaultScrollableState
        val scrollMutex = state.scrollMutex
        val scrollScope = state.scrollScope
        val priority = outer as MutatePriority
        // The inner instance gets the state as outer and the caller's scroll block as transform,
        // which is the layout runScroll reads.
        val block = `DataStoreImpl$updateData$2`(4, null, state, transform)
        coroutineScope(
            `MutatorMutex$mutateWith$2`(priority, scrollMutex, block, scrollScope, null)
                as suspend CoroutineScope.() -> Any?
        )
        return Unit
    }

    /**
     * Wraps the nested scroll scope and the scrolling logic into one dispatch callback and passes
     * it to the drag-event block in outer. It returns when that block returns.
     */
    private suspend fun runDragEvents(nestedScope: `ScrollingLogic$nestedScrollScope$1`): Any? {
        val logic = transform as ScrollingLogic
        val dispatch = `ClickableKt$$ExternalSyntheticLambda0`(nestedScope, 12, logic)
        (outer as suspend (Any?) -> Any?).invoke(dispatch)
        return Unit
    }

    /**
     * Records the current scroll scope on the logic before the block runs. The assignment must
     * come first because the block receives the logic's nested scroll scope rather than this
     * scope.
     */
    private suspend fun runNestedScroll(scope: ScrollScope): Any? {
        val logic = outer as ScrollingLogic
        logic.outerStateScope = scope
        (transform as suspend (Any?) -> Any?).invoke(logic.nestedScrollScope)
        return Unit
    }

    /**
     * Passes the press scope and the position of the captured pointer change to the tap handler in
     * l0.
     */
    private suspend fun handleTapPress(): Any? {
        val position = (transform as PointerInputChange).position
        (l0 as suspend (Any?, Any?) -> Any?).invoke(outer as PressGestureScopeImpl, position)
        return Unit
    }

    /**
     * Waits for the job in outer to complete, whether it finished normally, failed or was
     * cancelled, then runs the block with the same scope. join itself throws only if this caller
     * is cancelled.
     */
    private suspend fun joinThenRun(scope: CoroutineScope): Any? {
        (outer as Job).join()
        (transform as suspend (Any?) -> Any?).invoke(scope)
        return Unit
    }

    /**
     * Suspends the caller until its bring-into-view request is handled through the responder's
     * request queue. Bounds are read once up front: null bounds, or bounds the responder reports
     * as fully visible, return at once without queuing.
     */
    private suspend fun bringIntoView(): Any? {
        val node = l0 as BringIntoViewResponderNode
        val responder = node.responder
        val boundsProvider = `BringIntoViewResponderNode$bringIntoView$2$1$1`(
            node, outer as NodeCoordinator, transform as `DialogHostKt$DialogHost$1$1`
        )
        val rect = boundsProvider.invoke() as Rect?
        if (rect != null && !responder.isMaxVisible(rect)) {
            suspendCancellableCoroutine<Unit> { continuation ->
                val request = ContentInViewNode.Request(boundsProvider, continuation)
                val bringIntoViewRequests = responder.bringIntoViewRequests
                val beyondBoundsItems = bringIntoViewRequests.beyondBoundsItems
                // Bounds are read again inside the suspension; if they have become null, the
                // continuation resumes at once and nothing is queued.
                val currentRect = boundsProvider.invoke() as Rect?
                if (currentRect == null) {
                    continuation.resume(Unit)
                } else {
                    // Registers a handler, built from the request queue and this request, that
                    // runs if the waiting coroutine is cancelled.
                    continuation.invokeOnCancellation(
                        `ClickableKt$$ExternalSyntheticLambda0`(bringIntoViewRequests, 11, request)
                            as (Throwable?) -> Unit
                    )
                    // Insert the request after the newest one whose bounds contain it.
                    run enqueue@{
                        // Scans the queued requests from the newest index down to 0. The first
                        // entry whose bounds fully contain the new bounds, meaning their
                        // intersection equals the new rect, gets the new request inserted just
                        // after it, and the scan stops. Entries whose bounds are null are skipped.
                        val range = 0 until beyondBoundsItems.size
                        val first = range.first
                        var last = range.last
                        if (first <= last) {
                            while (true) {
                                val existing = (beyondBoundsItems.content[last] as ContentInViewNode.Request)
                                    .currentBounds.invoke() as Rect?
                                if (existing != null) {
                                    val intersection = currentRect.intersect(existing)
                                    if (intersection == currentRect) {
                                        beyondBoundsItems.add(last + 1, request)
                                        return@enqueue
                                    }
                                    // Existing bounds that are not inside the new rect conflict
                                    // with it. The cancelling loop starts at the newest index and
                                    // runs only while that index is at most the scan position, so
                                    // it cancels only when scanning the newest entry. With three
                                    // queued entries, scanning index 2 cancels entry 2, and
                                    // scanning index 1 cancels nothing. Cancelled entries stay in
                                    // the list and the scan continues.
                                    if (intersection != existing) {
                                        val cause = CancellationException(
                                            "bringIntoView call interrupted by a newer, non-overlapping call"
                                        )
                                        var index = beyondBoundsItems.size - 1
                                        if (index <= last) {
                                            while (true) {
                                                (beyondBoundsItems.content[last] as ContentInViewNode.Request)
                                                    .continuation.cancel(cause)
                                                if (index == last) {
                                                    break
                                                }
                                                index++
                                            }
                                        }
                                    }
                                }
                                if (last == first) {
                                    break
                                }
                                last--
                            }
                        }
                        // Reached when the queue is empty or no queued entry contains the new
                        // bounds; the request then goes to the front.
                        beyondBoundsItems.add(0, request)
                    }
                    // An animation that is already running is not relaunched for each new request.
                    if (!responder.isAnimationRunning) {
                        responder.launchAnimation(0L)
                    }
                }
            }
        }
        return Unit
    }

    /**
     * onShow is called inside the try, so onHide in finally runs even if onShow throws, if showing
     * the menu throws, or if the caller is cancelled while the menu is shown. Null callbacks are
     * skipped.
     */
    private suspend fun showContextMenu(): Any? {
        val node = outer as TextContextMenuToolbarHandlerNode
        try {
            node.onShow?.invoke()
            (transform as TextContextMenuProvider).showTextContextMenu(node)
        } finally {
            node.onHide?.invoke()
        }
        return Unit
    }

    /**
     * Collects a snapshot-observing flow built from the state and feeds each emission to a
     * collector holding the Animatable from transform and the scope. It returns only when the flow
     * completes.
     */
    private suspend fun collectStateIntoAnimatable(scope: CoroutineScope): Any? {
        val state = outer as androidx.compose.runtime.State<*>
        Stack.snapshotFlow(GridScreenStateLambda(state, 2))
            .collect(`StartedLazily$command$1$1`(transform as Animatable<*, *>, 2, scope))
        return Unit
    }

    /**
     * Runs the block in outer with the scope and the frame clock from transform as its two
     * arguments.
     */
    private suspend fun runRecompose(scope: CoroutineScope): Any? {
        (outer as suspend (Any?, Any?) -> Any?).invoke(scope, transform as BroadcastFrameClock)
        return Unit
    }

    /**
     * Only a context equal to EmptyCoroutineContext selects the direct path, where the flow is
     * collected in the caller's coroutine. Any other context goes through withContext first, even
     * one that adds nothing new.
     */
    private suspend fun collectIntoState(impl: ProduceStateScopeImpl<Any?>): Any? {
        val flow = transform as Flow<Any?>
        val context = outer as CoroutineContext
        if (context == EmptyCoroutineContext) {
            flow.collect(`FlowExtKt$collectAsStateWithLifecycle$1$1$1$1`(impl, 1))
        } else {
            withContext(
                context,
                `FlowExtKt$collectAsStateWithLifecycle$1$1$1`(flow, impl, null, 1)
                    as suspend CoroutineScope.() -> Any?
            )
        }
        return Unit
    }

    /**
     * Drains the signal channel, so every received element triggers one check of the global
     * snapshot. When the channel closes, the loop ends and the channel is cancelled with no cause.
     * Signals queued between checks are handled one by one, and a check that finds no
     * modifications does nothing.
     */
    private suspend fun advanceSnapshotsOnSignal(): Any? {
        val channel = transform as BufferedChannel<Any?>
        try {
            val iterator = channel.iterator()
            while (iterator.hasNext()) {
                iterator.next()
                // The shared sent flag is set back to false for each received signal, before the
                // modified set is inspected.
                GlobalSnapshotManager.sent.set(false)
                // The modified set is read under the snapshot lock; a null or empty set skips
                // advancing the global snapshot.
                val hasModified = synchronized(SnapshotKt.lock) {
                    val modified = SnapshotKt.globalSnapshot.modified
                    modified != null && modified.isNotEmpty()
                }
                if (hasModified) {
                    SnapshotKt.`_access$advanceGlobalSnapshot`()
                }
            }
        } catch (e: Throwable) {
            // The channel is consumed here, so a failure cancels it too.
            channel.cancel(
                e as? CancellationException
                    ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(e) }
            )
            // After the channel is cancelled, the original failure still propagates to the caller.
            throw e
        }
        channel.cancel(null)
        return Unit
    }

    /**
     * Emits the store's current value and then its later values. The current state is read on the
     * store's own scope context. Data emits its value, UnInitialized throws an
     * IllegalStateException, ReadException rethrows the stored read error, and Final ends the flow
     * without emitting.
     */
    private suspend fun collectData(collector: FlowCollector<Any?>): Any? {
        val impl = outer as DataStoreImpl<Any?>
        val state = withContext(
            impl.scope.coroutineContext,
            `DataStoreImpl$readState$2`(impl, null, 0) as suspend CoroutineScope.() -> Any?
        ) as State<Any?>
        if (state is Data) {
            collector.emit(state.value)
        } else if (state is UnInitialized) {
            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
        } else if (state is ReadException) {
            throw state.readException
        } else if (state is Final) {
            return Unit
        }
        // Then forward later cache states once the leading ones matched by the predicate are dropped.
        val updates = `FlowKt__LimitKt$dropWhile$$inlined$unsafeFlow$1`(
            impl.inMemoryCache.delegate as StateFlowImpl<*>, 5, `Recomposer$join$2`(2, null, 1)
        )
        // The drop predicate is built from the state read above, so which leading cache states are
        // skipped depends on that state.
        val predicate = CwEnrichmentStoreGetBlock(state, null, 2)
        // Fails fast if the collector's coroutine is already cancelled, before the cache stream is
        // collected.
        FlowKt.ensureActive(collector)
        val emitter = AppContainerMapCollector(collector, 1)
        val matched = Ref.BooleanRef()
        updates.collect(`FlowKt__LimitKt$dropWhile$1$1`(matched, emitter, predicate))
        return Unit
    }

    /**
     * Runs the lifecycle-bound collect block on Dispatchers.Main.immediate, which does not
     * re-dispatch when the caller is already on the main thread. It returns when that block
     * returns.
     */
    private suspend fun collectOnMainImmediate(scope: CoroutineScope): Any? {
        withContext(
            Dispatchers.Main.immediate,
            `RealImageLoader$executeMain$result$1`(
                outer as Lifecycle, scope, transform as `FlowExtKt$collectAsStateWithLifecycle$1$1$1`, null, 9
            ) as suspend CoroutineScope.() -> Any?
        )
        return Unit
    }

    /**
     * A lifecycle that is already DESTROYED returns without collecting. Otherwise kind 17 runs
     * inside a child coroutineScope with the lifecycle and a collect block that writes the flow's
     * values into the produce scope. This method returns only after that scope and its children
     * finish.
     */
    private suspend fun collectWithLifecycle(impl: ProduceStateScopeImpl<Any?>): Any? {
        val lifecycle = outer as Lifecycle
        val collectBlock = `FlowExtKt$collectAsStateWithLifecycle$1$1$1`(transform as Flow<*>, impl, null, 0)
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            coroutineScope(
                `DataStoreImpl$updateData$2`(17, null, lifecycle, collectBlock) as suspend CoroutineScope.() -> Any?
            )
        }
        return Unit
    }

    /**
     * Collects the view model's profile-deleted events with a collector holding the toast
     * controller and the context. The return type is Nothing: the collect never completes normally
     * and ends only by cancellation or an exception.
     */
    private suspend fun observeProfileDeleted(): Nothing {
        val collector = MainActivityOnCreateCollector(outer as GlassToastController, transform as Context, 0)
        (l0 as AppViewModel).profileDeletedEvent.collect(collector)
    }

    /**
     * Same shape for local-profile-removed events, with both MutableState objects handed to the
     * collector; it never returns normally either.
     */
    private suspend fun observeLocalProfileRemoved(): Nothing {
        val collector = `StartedLazily$command$1$1`(outer as MutableState<*>, 3, transform as MutableState<*>)
        (l0 as AppViewModel).localProfileRemovedEvent.collect(collector)
    }

    /**
     * Starts one async child per addon in the given scope, all running concurrently, and awaits
     * them together. awaitAll returns results in the order of the addon list and throws as soon as
     * any child fails. An empty list yields an empty result without starting anything. For
     * example, three addons give three children and a three-element list with the first addon's
     * result first.
     */
    private suspend fun fetchAddonsInParallel(scope: CoroutineScope): Any? {
        val addons = outer as List<Addon>
        val repository = transform as AddonRepository
        val list = ArrayList<Deferred<Any?>>(addons.size)
        for (addon in addons) {
            list.add(
                scope.async(
                    block = `SimpleActor$offer$2`(repository, addon, null, 27) as suspend CoroutineScope.() -> Any?
                )
            )
        }
        return list.awaitAll()
    }

    /**
     * Saves one collection for the active profile on the backend. It returns before any request is
     * made if there is no device token, no active profile, or an empty profile key.
     */
    private suspend fun syncSavedCollection(): Any? {
        val collection = transform as SavedCollection
        val builder = outer as Request.Builder
        // The builder's method and headers slots carry the settings repository and the HTTP client
        // here.
        val settingsRepository = builder.method as UserSettingsRepositoryImpl
        // first() takes only the current value of each settings flow; a null token ends the sync
        // without logging.
        val deviceToken = settingsRepository.deviceToken.first() as String? ?: return Unit
        val profile = settingsRepository.activeProfile.first() as Profile?
        if (profile == null || profile.profileKey.isEmpty()) {
            return Unit
        }
        val client = builder.headers as BackendHttpClient
        // The blocking HTTP call in kind 23 runs on Dispatchers.IO with the client, the profile
        // key, the device token and the collection's id.
        val result = withContext(
            Dispatchers.IO,
            `DataStoreImpl$updateData$2`(23, client, profile.profileKey, deviceToken, collection.collectionTmdbId)
                as suspend CoroutineScope.() -> Any?
        ) as ApiResult<*>
        // Each outcome is only logged at warning level. The caller always gets Unit, and a failure
        // is not retried here.
        when (result) {
            is ApiResult.Success -> AppLog.w("SavedCollectionRepo", "Saved collection " + collection.collectionTmdbId, null)
            is ApiResult.HttpError -> AppLog.w("SavedCollectionRepo", "Save HTTP error: " + result.code, null)
            is ApiResult.NetworkError -> `SVG$Unit$EnumUnboxingLocalUtility`.m(
                "Save network error: ", result.message, AppLog, "SavedCollectionRepo", null
            )
        }
        return Unit
    }

    /**
     * Performs a blocking PUT and maps its outcome to an ApiResult. Kind 22 keeps it off the main
     * thread by dispatching it on IO.
     */
    private fun putSavedCollection(): Any? {
        val client = l0 as BackendHttpClient
        try {
            val builder = Request.Builder(0)
            // Trailing slashes are trimmed from the base address, then the path is built from
            // /sync/, the profile key, /saved-collection/ and the id. For example, profile key p1
            // and id 603 give a path ending in /sync/p1/saved-collection/603.
            builder.url(
                "https://api.backend.example".trimEnd('/') + "/sync/" + (outer as String) +
                    "/saved-collection/" + collectionTmdbId
            )
            // The device token from transform is sent as a bearer token.
            builder.addHeader("Authorization", "Bearer " + (transform as String))
            // The request body is created from an empty string with a JSON media type.
            builder.method("PUT", HttpUrl.Companion.create("", DurationKt.get("application/json")))
            // use closes the response on every path out of the block. A missing body reads as an
            // empty string, so a successful response with no body reaches the decoder with empty
            // text.
            client.client.newCall(builder.build()).execute().use { response ->
                val body = response.body?.string() ?: ""
                return if (response.isSuccessful) {
                    // A body that does not decode as SyncSavedCollection throws from here. That
                    // error is not an IOException, so it passes through the catches below.
                    ApiResult.Success(client.json.decodeFromString(SyncSavedCollection.serializer(), body))
                } else {
                    ApiResult.HttpError(body, response.code)
                }
            }
        } catch (e: SocketTimeoutException) {
            // Both specific network errors are IOException subtypes, so they must be caught before
            // the general IOException or they would get the generic message.
            return ApiResult.NetworkError("Request timed out")
        } catch (e: UnknownHostException) {
            return ApiResult.NetworkError("Server unreachable")
        } catch (e: IOException) {
            // Any other IOException uses its own message, or "Network error" when it has none.
            return ApiResult.NetworkError(e.message ?: "Network error")
        }
    }

    /**
     * Watches for the end of playback when there is no next video or binge watching is off. With
     * both present it returns at once, leaving that case to kind 26's conditions. The listener is
     * added directly to the player's listener set, the coroutine suspends until cancelled, and
     * finally removes the listener so it does not outlive the watch.
     */
    private suspend fun listenForEndWithoutAutoplay(key: EpisodeFlowController.EndKey): Any? {
        if (key.nextVideo != null && key.bingeWatching) {
            return Unit
        }
        val listener = EpisodeFlowControllerRunListener(Ref.BooleanRef(), transform as EpisodeFlowController, 1)
        (key.player as ExoPlayerImpl).listeners.add(listener)
        try {
            awaitCancellation()
        } finally {
            (key.player as ExoPlayerImpl).removeListener(listener)
        }
    }

    /**
     * Loads credits for the episode triple into the controller's state. The value is cleared
     * first, so credits of a previous episode are not left in place during the lookup, and a null
     * triple leaves it null. The first element is the id, and the other two are converted to Int
     * for season and episode.
     */
    private suspend fun loadEpisodeCredits(triple: Triple<*, *, *>?): Any? {
        val controller = transform as EpisodeFlowController
        controller._episodeCredits.value = null
        if (triple == null) {
            return Unit
        }
        val id = triple.first as String
        val season = (triple.second as Number).toInt()
        val episode = (triple.third as Number).toInt()
        val episodeCredits = controller._episodeCredits
        // If the repository call throws, the state keeps the null set above.
        episodeCredits.value = controller.scopedCreditsRepository.get(id, season, episode)
        return Unit
    }

    /**
     * Runs only when a next video exists, binge watching is on and the popup duration is 0 or
     * less; otherwise it returns at once. With a next video, binge on and a positive popup
     * duration, neither this kind nor kind 24 attaches a listener. Like kind 24, it holds its
     * listener until cancelled and removes it in finally.
     */
    private suspend fun listenForBingeEnd(key: EpisodeFlowController.EndKey): Any? {
        if (key.nextVideo == null || !key.bingeWatching || key.popupDuration > 0) {
            return Unit
        }
        val listener = EpisodeFlowControllerRunListener(Ref.BooleanRef(), transform as EpisodeFlowController, 0)
        (key.player as ExoPlayerImpl).listeners.add(listener)
        try {
            awaitCancellation()
        } finally {
            (key.player as ExoPlayerImpl).removeListener(listener)
        }
    }

    /**
     * Saves playback progress every 90 seconds for as long as the coroutine lives. It returns at
     * once when the first element of the inner pair is null.
     */
    private suspend fun saveProgressPeriodically(pair: Pair<*, *>): Any? {
        val tracker = transform as ProgressTracker
        val player = pair.first as ExoPlayer
        if ((pair.second as Pair<*, *>).first == null) {
            return Unit
        }
        // Every 90 seconds, save while the player is ready, has a duration and is set to play.
        while (true) {
            // Checked before each wait; delay also throws when the coroutine is cancelled, so
            // cancellation ends the loop either way.
            if (!currentCoroutineContext().isActive) {
                return Unit
            }
            delay(90000L)
            val impl = player as ExoPlayerImpl
            // A save needs playback state 3, a positive duration and play-when-ready true in the
            // tracker; otherwise that tick is skipped and the loop waits another 90 seconds. For
            // example, playback started at time 0 is saved at 90 seconds at the earliest.
            if (impl.playbackState == 3 && impl.duration > 0L && tracker._playerPlayWhenReady.value as Boolean) {
                tracker.saveProgress(player, "start")
            }
        }
    }

    /**
     * Waits for the runtime lookup in l0, then hands the value and the video id to handleResult. A
     * deferred that failed rethrows its exception here.
     */
    private suspend fun updateEpisodeRuntime(): Any? {
        val videoId = transform as String
        val runtimeDeferred = l0 as Deferred<*>
        handleResult(runtimeDeferred.await() as Int?, videoId)
        return Unit
    }

    /**
     * A null runtime changes nothing. Otherwise the runtime goes to the meta repository together
     * with the base id extracted from the video id and the full video id.
     */
    private suspend fun handleResult(res: Int?, videoId: String) {
        if (res != null) {
            val sr = outer as StreamResolver
            val baseId = DpKt.extractBaseId(videoId)
            sr.metaRepository.updateCachedEpisodeRuntime(res, baseId, videoId)
        }
    }

    /**
     * Default body for any kind not matched above. It looks up metadata with the two strings in
     * outer and transform and returns the repository's result unchanged.
     */
    private suspend fun fetchMeta(): Any? {
        val metaRepository = (l0 as StreamResolver).metaRepository
        return metaRepository.getMeta(outer as String, transform as String)
    }
}
