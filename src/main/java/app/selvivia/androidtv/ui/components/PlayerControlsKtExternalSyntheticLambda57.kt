/*
 * Asks the captured FocusRequester for focus on each call, and lambdaId decides whether an
 * exception from that request is swallowed or reaches the caller.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusRequester

/**
 * Requests focus on the given requester; variant 1 ignores any failure.
 */
class PlayerControlsKtExternalSyntheticLambda57(val requester: FocusRequester, i: Int) : Function0<Unit> {
    val lambdaId: Int = i

    override fun invoke() {
        when (this.lambdaId) {
            1 -> {
                val focusRequester = this.requester
                try {
                    focusRequester.requestFocus()
                } catch (e: Exception) {
                }
            }
            else -> {
                // Any id other than 1, including 0, lets an exception from requestFocus propagate.
                this.requester.requestFocus()
            }
        }
    }
}
