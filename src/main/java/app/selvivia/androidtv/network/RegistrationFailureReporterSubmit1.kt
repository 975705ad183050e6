// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.selvivia.androidtv.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for [RegistrationFailureReporter.submit]. */
class RegistrationFailureReporterSubmit1(
    val reporter: RegistrationFailureReporter,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    /**
     * Holds the whole Result handed to invokeSuspend.
     */
    var result: Any? = null
    var label: Int = 0
    /**
     * Request kept across suspension so submit can pick up where it stopped.
     */
    var request: RegistrationFailureDiagnosticRequest? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is set before re-entering submit.
        label = label or Integer.MIN_VALUE
        // Re-enters submit with a null request argument and this object as its continuation.
        return reporter.submit(null, this)
    }
}
