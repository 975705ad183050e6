/*
 * Holds the suspended state of the view model's submitRegistrationFailureDiagnostic call: the
 * latest result, a label and a saved string. On resumption it stores the result, sets the label's
 * sign bit and calls that method again, passing itself as the last argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.selvivia.androidtv.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AppViewModelSubmitRegistrationFailureDiagnosticContinuation(
    val viewModel: AppViewModel,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)

    var label: Int = 0

    var savedString: String? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        // Re-enters the view model's state machine with this continuation.
        return (viewModel::submitRegistrationFailureDiagnostic as (Any?, Int, Any?, Boolean, Continuation<Any?>) -> Any?)(
            null,
            0,
            null,
            false,
            this,
        )
    }
}
