/*
 * Coroutine body that moves a poster row's list state to a chosen index; which constructor runs
 * fixes the branch. Each launch goes through create, which copies the captured fields into a fresh
 * instance. invokeSuspend then runs as a two-step state machine: label 0 works up to scrollToItem,
 * and if that suspends, the resume re-enters with label 1 and finishes. Kinds 0 and 1 clamp the
 * index to the list, while the remaining kinds use it as given and treat items as FocusRequester
 * entries.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.utils.AppLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls a poster row to its initial focus index. Kinds 0 and 1 only act when a content reset key
 * is set (kind 1 also logs the reset); the other kinds then request focus on the item's requester.
 */
class PosterRowScrollCoroutine : SuspendLambda, Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * This is the resume point: 0 before the scroll call and 1 after it. Any other value reaching
     * invokeSuspend throws IllegalStateException.
     */
    private var label: Int = 0
    private val kind: Int
    private val listState: LazyListState
    private val initialFocusIndex: Int
    private val items: List<Any?>
    /**
     * Read only by kinds 0 and 1; a null value makes those branches return without scrolling.
     */
    private var contentResetKey: Any? = null

    /**
     * With kind 0 or 1 passed here, contentResetKey stays null, so those branches return Unit
     * without scrolling.
     */
    constructor(
        listState: LazyListState,
        initialFocusIndex: Int,
        items: List<Any?>,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : super(2, completion) {
        this.kind = kind
        this.listState = listState
        this.initialFocusIndex = initialFocusIndex
        this.items = items
    }

    /**
     * Sets kind 1. It differs from the next constructor only in parameter order, and that order is
     * what selects the kind.
     */
    constructor(
        contentResetKey: Any?,
        items: List<Any?>,
        initialFocusIndex: Int,
        listState: LazyListState,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        this.kind = 1
        this.contentResetKey = contentResetKey
        this.items = items
        this.initialFocusIndex = initialFocusIndex
        this.listState = listState
    }

    /**
     * Sets kind 0; here listState comes before initialFocusIndex.
     */
    constructor(
        contentResetKey: Any?,
        items: List<Any?>,
        listState: LazyListState,
        initialFocusIndex: Int,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        this.kind = 0
        this.contentResetKey = contentResetKey
        this.items = items
        this.listState = listState
        this.initialFocusIndex = initialFocusIndex
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val continuation = completion as Continuation<Any?>
        // Each branch calls the constructor matching the kind, so the copy runs the same branch as
        // this instance.
        return when (kind) {
            0 -> PosterRowScrollCoroutine(contentResetKey, items, listState, initialFocusIndex, continuation)
            1 -> PosterRowScrollCoroutine(contentResetKey, items, initialFocusIndex, listState, continuation)
            else -> PosterRowScrollCoroutine(listState, initialFocusIndex, items, continuation, kind).also {
                it.contentResetKey = value
            }
        }
    }

    /**
     * Runs a fresh copy from create with a successful Unit result, so label changes happen on the
     * copy and never on this instance.
     */
    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Any?>): Any? =
        (create(coroutineScope, continuation) as PosterRowScrollCoroutine).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                // A non-zero label means this is the resume after scrollToItem suspended; only
                // label 1 is valid.
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // With no reset key or an empty list, nothing happens. The empty check also
                    // keeps coerceIn from receiving the range 0 to -1, which would throw.
                    if (contentResetKey != null && items.isNotEmpty()) {
                        // Clamps the index to the list. With 5 items, 9 becomes 4 and -2 becomes
                        // 0.
                        val safeIndex = initialFocusIndex.coerceIn(0, items.lastIndex)
                        // The label is set before the call, so if scrollToItem suspends, the
                        // resume takes the label 1 path and returns Unit.
                        label = 1
                        // Returning COROUTINE_SUSPENDED hands control back to the caller, and this
                        // continuation is resumed once the scroll completes.
                        if (LazyListState.`scrollToItem$default`(safeIndex, listState, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }

            1 -> {
                val reset = contentResetKey
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    if (reset != null && items.isNotEmpty()) {
                        val size = items.size
                        // The log shows the reset key's toString, the unclamped index and the item
                        // count. For example, index 7 with 3 items logs 7, while the scroll uses
                        // 2.
                        val key = reset.toString()
                        val index = initialFocusIndex
                        AppLog.w(
                            "CWRowFocus",
                            "Content reset: first card $key, initialFocusIndex=$index, items.size=$size",
                            null,
                        )
                        val safeIndex = index.coerceIn(0, items.lastIndex)
                        // This branch follows the same label and suspension steps as kind 0, with
                        // the log as the only difference.
                        label = 1
                        if (LazyListState.`scrollToItem$default`(safeIndex, listState, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }

            else -> {
                // Unlike kinds 0 and 1, there is no reset-key or empty check and no clamping; the
                // index goes to scrollToItem as given.
                val index = initialFocusIndex
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    if (LazyListState.`scrollToItem$default`(index, listState, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Focus is requested only after the scroll finishes, on both the direct and the
                // resumed path. runCatching swallows a failed cast or a requestFocus error, and an
                // index outside items gives null, so nothing is focused.
                runCatching {
                    (items.getOrNull(index) as FocusRequester?)?.let { requester ->
                        FocusRequester.`requestFocus_3ESFkO8$default`(requester)
                    }
                }
                return Unit
            }
        }
    }
}
