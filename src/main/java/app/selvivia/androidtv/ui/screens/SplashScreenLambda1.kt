/*
 * Re-invokes AnimatedSplash for id 0 and BlackGate for any other id, using the stored state,
 * callback and modifier. This lets the same call be repeated with only a new composer.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.ui.DeviceState

class SplashScreenLambda1 private constructor(
    private val classId: Int,
    private val state: DeviceState,
    private val function: Function0<Unit>,
    private val modifier: Modifier?,
    private val changed: Int,
) : Function2<Any?, Any?, Any?> {
    constructor(state: DeviceState, function: Function0<Unit>, modifier: Modifier?, changed: Int, i: Int) : this(i, state, function, modifier, changed)

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as GapComposer
        when (classId) {
            0 -> {
                // ORing 1 into the stored changed flags sets the lowest bit before the flags pass
                // through Stack.updateChangedFlags.
                val updateChangedFlags = Stack.updateChangedFlags(changed or 1)
                AnimatedSplash(state, function, modifier, composer, updateChangedFlags)
            }

            else -> {
                val updateChangedFlags = Stack.updateChangedFlags(changed or 1)
                BlackGate(state, function, modifier, composer, updateChangedFlags)
            }
        }
        return Unit
    }
}
