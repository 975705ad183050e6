/*
 * Restarts StreamsTakeoverContent with every stored argument, in the order it received them, so
 * the whole takeover content can recompose from this one object.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.domain.stremio.Stream
import okio.internal.EocdRecord

class StreamsTakeoverContentLambda(
    val title: String,
    val subtitle: String,
    val streams: String,
    val bounds: List<*>,
    val extras: List<*>?,
    val enabled: Map<*, *>,
    val stream: Boolean,
    val label: Stream?,
    val hint: String,
    val focus: String,
    val onClick: TakeoverEntryFocus,
    val modifier: (Any?, Any?) -> Unit,
    val mode: Modifier,
    val onBack: EocdRecord,
    val position: String,
    val onAction: () -> Unit,
    changed: Int,
    val changedFlags: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        // Flags are rebuilt from the constant 1, ignoring the incoming changed value. The stored
        // changedFlags is passed through unchanged as the second flag word, and the constructor's
        // changed parameter is not stored.
        val updateChangedFlags = Stack.updateChangedFlags(1)
        StreamsTakeoverContentKt.StreamsTakeoverContent(
            title, subtitle, streams, bounds, extras, enabled, stream, label,
            hint, focus, onClick, modifier, mode, onBack, position, onAction, composer, updateChangedFlags,
            changedFlags,
        )
    }
}
