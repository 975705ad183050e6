/*
 * Coroutine body that asks for the next page of a poster row. It calls onLoadMore only when the
 * shouldLoadMore state is true, no load is already running and more items exist. Both kinds run
 * the same check. Each launch runs a fresh copy made by create, and that copy finishes in one step
 * without suspending.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.State
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class PosterRowLoadMoreCoroutine(
    private val isLoadingMore: Boolean,
    private val hasMoreItems: Boolean,
    private val onLoadMore: (() -> Any?)?,
    private val shouldLoadMore: State<Boolean>,
    completion: Continuation<Any?>?,
    private val kind: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            // Kind 0 copies as kind 0, and every other kind copies as kind 1. Both run the same
            // branch.
            0 -> PosterRowLoadMoreCoroutine(isLoadingMore, hasMoreItems, onLoadMore, shouldLoadMore, continuation, 0)
            else -> PosterRowLoadMoreCoroutine(isLoadingMore, hasMoreItems, onLoadMore, shouldLoadMore, continuation, 1)
        }
    }

    /**
     * invoke always works on a new instance from create, so one PosterRowLoadMoreCoroutine can be
     * launched many times.
     */
    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Any?>): Any? =
        (create(coroutineScope, continuation) as PosterRowLoadMoreCoroutine).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (kind) {
            0 -> {
                result.getOrThrow()
                // shouldLoadMore is read when the coroutine runs, while isLoadingMore and
                // hasMoreItems are the values captured at construction. For example, true, false
                // and true trigger one call, and a null onLoadMore makes the call a no-op.
                if (shouldLoadMore.value && !isLoadingMore && hasMoreItems) {
                    onLoadMore?.invoke()
                }
                Unit
            }
            else -> {
                result.getOrThrow()
                // This check is identical to the kind 0 branch, so changing the load condition
                // means changing both places.
                if (shouldLoadMore.value && !isLoadingMore && hasMoreItems) {
                    onLoadMore?.invoke()
                }
                Unit
            }
        }
}
