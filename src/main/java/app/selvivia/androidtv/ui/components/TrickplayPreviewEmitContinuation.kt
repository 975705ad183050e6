package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$5$1$2`
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of the thumbnail collector's emit: stores the result,
// marks the call as resumed and re-enters emit.
class TrickplayPreviewEmitContinuation(
    @JvmField val collector: `CoreTextFieldKt$CoreTextField$5$1$2`,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    @JvmField var label: Int = 0
    var result: Result<Any?> = Result.success(null)

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit of label marks this call as a resumption; the lower bits keep the step emit
        // last recorded.
        label = label or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
