/*
 * Resumes runCountdown on its controller: invokeSuspend saves the delivered result, sets the sign
 * bit of label and calls runCountdown again with this object.
 */
package app.selvivia.androidtv.playback

/** Continuation for `runCountdown`; kaller funksjonen på nytt ved resume. */
internal class RunCountdownContinuation(
    private val controller: EpisodeFlowController,
    completion: kotlin.coroutines.Continuation<Any?>?,
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion) {

    /**
     * Holds the step index in the low bits, and the sign bit marks a resume.
     */
    @JvmField var label: Int = 0

    internal var result: Any? = null
    internal var spilledString: String? = null
    internal var spilledBoolean: Boolean = false

    override fun invokeSuspend(`$result`: Any?): Any? {
        result = `$result`
        label = label or Int.MIN_VALUE

        return controller.runCountdown(null, false, this)
    }

}
