/*
 * Restarts StreamsInfoLine with the stored text, the two integers and the modifier, so one info
 * line can recompose by itself.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

class StreamsInfoLineLambda(
    val text: String,
    val first: Int,
    val second: Int,
    val modifier: Modifier,
    val changedFlags: Int,
    val classId: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        // Both variants redraw the same info line.
        when (classId) {
            0 -> {
                // OR-ing in 1 sets the low bit of the saved flags before conversion, so saved
                // flags 6 become 7. The incoming changed value is not used.
                val updateChangedFlags = Stack.updateChangedFlags(changedFlags or 1)
                StreamsTakeoverContentKt.StreamsInfoLine(text, first, second, modifier, composer, updateChangedFlags)
            }
            else -> {
                val updateChangedFlags = Stack.updateChangedFlags(changedFlags or 1)
                StreamsTakeoverContentKt.StreamsInfoLine(text, first, second, modifier, composer, updateChangedFlags)
            }
        }
    }
}
