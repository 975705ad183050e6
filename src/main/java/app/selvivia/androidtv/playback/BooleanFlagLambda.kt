/*
 * Wraps a two-argument suspend function over a Boolean that returns the argument unchanged or
 * negated, as chosen by variant; invoke builds a fresh instance through create and runs its body
 * at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.selvivia.androidtv.playback

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class BooleanFlagLambda(
    private val variant: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Boolean, Continuation<Any?>) -> Any? {

    private var flag: Boolean = false

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val instance = BooleanFlagLambda(variant, completion as Continuation<Any?>)
        // Each call gets its own instance, so the argument is held per call and never shared
        // between calls.
        instance.flag = (value as Boolean)
        return instance
    }

    override fun invoke(value: Boolean, completion: Continuation<Any?>): Any? =
        (create(value, completion) as BooleanFlagLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val flag = flag
        result.getOrThrow()
        return when (variant) {
            // For example, variant 4 with true yields false, while variant 1 with true yields
            // true.
            2, 4, 6, 7 -> (!flag)
            else -> flag
        }
    }
}
