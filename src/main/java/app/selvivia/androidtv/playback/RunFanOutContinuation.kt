/*
 * Holds the locals and label of runFanOut across its suspension points. On resume it stores the
 * result, marks the label and re-enters streamResolver.runFanOut with itself, so the call
 * continues where it left off.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.selvivia.androidtv.playback

import app.selvivia.androidtv.ui.player.PlayerLaunchState
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RunFanOutContinuation(
    private val streamResolver: StreamResolver,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var index: Int = 0
    var launchState: PlayerLaunchState? = null
    var firstUrl: String? = null
    var secondUrl: String? = null
    var pendingLaunchState: PlayerLaunchState? = null

    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The result is stored before re-entry so that runFanOut can read what the awaited call
        // produced.
        this.result = result
        // The sign bit tells runFanOut that it is being resumed rather than called fresh.
        label = label or Int.MIN_VALUE
        return streamResolver.runFanOut(0, this)
    }
}
