// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.selvivia.androidtv.network

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for [RegistrationFailureReporter.flushQueued]. */
class RegistrationFailureReporterFlushQueued1(
    val reporter: RegistrationFailureReporter,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    /**
     * Holds the whole Result handed to invokeSuspend, not an unwrapped value.
     */
    var result: Any? = null
    /**
     * Position within the flushQueued state machine.
     */
    var label: Int = 0
    /**
     * This field, iterator and request hold flushQueued's locals across suspension so the loop
     * over files can resume where it stopped.
     */
    var file: File? = null
    var iterator: Iterator<File>? = null
    var request: RegistrationFailureDiagnosticRequest? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is set before re-entering flushQueued with this object as its continuation.
        label = label or Integer.MIN_VALUE
        return reporter.flushQueued(this)
    }
}
