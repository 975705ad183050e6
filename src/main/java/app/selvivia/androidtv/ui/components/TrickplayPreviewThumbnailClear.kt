/*
 * Runs as a coroutine body that clears a thumbnail state, with its rule chosen by classId, which
 * is fixed by the constructor used. create rebuilds a fresh instance through the matching
 * constructor, and invoke builds that instance and runs invokeSuspend at once, returning Unit
 * without suspending. The incoming result is only checked for failure.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// Effect that clears [thumbnail]. classId 0 clears it once [seeking] is
// false; any other classId clears it whenever it still holds a value.
@Suppress("UNCHECKED_CAST")
class TrickplayPreviewThumbnailClear : SuspendLambda, (Any?, Any?) -> Any? {
    @JvmField val classId: Int
    @JvmField val thumbnail: MutableState<Any?>
    @JvmField val seeking: Boolean

    /**
     * Argument order of state first, then flag, selects rule 1.
     */
    constructor(
        thumbnail: MutableState<Any?>,
        seeking: Boolean,
        continuation: Continuation<Any?>?,
    ) : super(2, continuation) {
        classId = 1
        this.thumbnail = thumbnail
        this.seeking = seeking
    }

    /**
     * Each copy keeps the same classId, because the constructor with the matching argument order
     * is chosen.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (classId) {
            0 -> TrickplayPreviewThumbnailClear(seeking, thumbnail, completion as Continuation<Any?>)
            else -> TrickplayPreviewThumbnailClear(thumbnail, seeking, completion as Continuation<Any?>)
        } as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        when (classId) {
            0 -> {
                val lambda = create(scope, continuation) as TrickplayPreviewThumbnailClear
                val unit = Unit
                // invokeSuspend never suspends, so its return value is ignored and Unit is
                // returned directly.
                lambda.invokeSuspend(Result.success(unit))
                return unit
            }
            else -> {
                val lambda = create(scope, continuation) as TrickplayPreviewThumbnailClear
                val unit = Unit
                lambda.invokeSuspend(Result.success(unit))
                return unit
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        val state = thumbnail
        when (classId) {
            0 -> {
                // A failed result is rethrown here before the state is touched.
                result.getOrThrow()
                // Writes null even when the state is already null; the value is kept only while
                // seeking is true.
                if (!seeking) {
                    state.value = null
                }
                return unit
            }
            else -> {
                result.getOrThrow()
                if (state.value != null) {
                    state.value = null
                }
                return unit
            }
        }
    }

    /**
     * Flag-first argument order selects rule 0.
     */
    constructor(
        seeking: Boolean,
        thumbnail: MutableState<Any?>,
        continuation: Continuation<Any?>?,
    ) : super(2, continuation) {
        classId = 0
        this.seeking = seeking
        this.thumbnail = thumbnail
    }
}
