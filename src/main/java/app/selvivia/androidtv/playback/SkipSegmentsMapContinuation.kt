/*
 * Resumes a suspended emit on the held collector: invokeSuspend stores what it receives, flags the
 * resume in label and calls emit again with this object, so emit continues at its saved step.
 */
package app.selvivia.androidtv.playback

import app.selvivia.androidtv.AppContainerMapCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for det inline-te `map`-steget; kaller `emit` på nytt ved resume. */
internal class SkipSegmentsMapContinuation(
    @JvmField val `this$0`: AppContainerMapCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    @JvmField
    var `label`: Int = 0

    @JvmField
    var result: Any? = null

    /**
     * The parameter is typed as Result, and the stored result field keeps it as that wrapped
     * value.
     */
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`
        // Sets the sign bit to mark a resume while the low bits keep the step index.
        this.label = this.label or Int.MIN_VALUE

        return this.`this$0`.emit(null, this as Continuation<Unit>)
    }
}
