/*
 * Sets the flag state to false, then copies the source state's value, read at call time, into the
 * target state.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class ClearFlagAndCopyAction(
    private val flag: MutableState<Boolean>,
    private val source: MutableState<String>,
    private val target: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        flag.value = false
        target.value = source.value
    }
}
