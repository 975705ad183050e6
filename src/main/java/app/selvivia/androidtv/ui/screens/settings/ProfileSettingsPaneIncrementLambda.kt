/*
 * A callback object that can be used as a () -> Unit, making all three state writes together on
 * each invoke.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Clears [first], stores [value] in [second] and increments [counter]. */
internal class ProfileSettingsPaneIncrementLambda<T>(
    private val value: String,
    private val first: MutableState<T?>,
    private val second: MutableState<String?>,
    private val counter: MutableIntState,
) : () -> Unit {

    override fun invoke() {
        first.value = null
        second.value = value
        // The counter changes even when the same string is stored again, which gives observers a
        // fresh signal.
        counter.intValue++
    }
}
