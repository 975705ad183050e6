/*
 * Re-invokes StreamRow with the stored entry, text, record, focus requester, flags and callbacks,
 * so the composer can restart just that row when it recomposes.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.focus.FocusRequester
import okio.internal.EocdRecord

class StreamRowLambda(
    val entry: StreamEntry,
    val text: String,
    val record: EocdRecord,
    val requester: FocusRequester,
    val enabled: Boolean,
    val selected: Boolean,
    val onClick: () -> Unit,
    val onFocus: () -> Unit,
    changed: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        // The incoming changed value is ignored; flags are derived from the constant 1 on each
        // call.
        val updateChangedFlags = Stack.updateChangedFlags(1)
        StreamsTakeoverContentKt.StreamRow(
            entry,
            text,
            record,
            requester,
            enabled,
            selected,
            onClick,
            onFocus,
            composer,
            updateChangedFlags
        )
    }
}
