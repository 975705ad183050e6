/*
 * Holds the suspended state of a collector's emit call, the latest resumption result and a label,
 * and on each resumption stores the result, flags the label and passes itself back to emit with a
 * null value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.selvivia.androidtv.ui

import app.selvivia.androidtv.AppContainerMapCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AppViewModelSpecialMapNotNullContinuation(
    val collector: AppContainerMapCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)

    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        // Re-enters the collector's state machine with this continuation.
        return (collector::emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
