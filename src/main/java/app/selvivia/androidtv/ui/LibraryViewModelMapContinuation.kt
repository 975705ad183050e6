/*
 * Resumes a suspended emit on AppContainerSpecialMapCollector: invokeSuspend stores the result,
 * sets the sign bit of label, and re-enters owner.emit with this continuation.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.AppContainerSpecialMapCollector

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class LibraryViewModelMapContinuation(
    val owner: AppContainerSpecialMapCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Result<Any?>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.emit(null, this)
    }
}
