@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.selvivia.androidtv.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ScreensMapContinuation(
    val `this$0`: HubsMapCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(`$result`: Any?): Any? {
        // The result is saved before emit is re-entered, so emit can read it from this
        // continuation.
        this.result = `$result`
        // The sign bit tells emit that it is being resumed rather than called fresh.
        this.label = this.label or Int.MIN_VALUE
        return this.`this$0`.emit(null, this)
    }
}
