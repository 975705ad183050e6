/*
 * Stores every argument of one MultiPickPane call so it can be replayed; each time the composer
 * invokes this object it calls MultiPickPane again with these values.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

// Re-runs MultiPickPane with the same arguments when its scope recomposes.
internal class MultiPickPaneCall(
    private val title: String,
    private val subtitle: String,
    private val options: List<PickerOption>,
    private val selected: Set<String>,
    private val onToggle: (PickerOption, Boolean) -> Unit,
    private val onBack: () -> Unit,
    private val onDone: () -> Unit,
    private val modifier: Modifier,
    private val focusKey: String?,
    private val changed: Int
) : Function2<GapComposer, Int, Unit> {
    public override operator fun invoke(p0: GapComposer, p1: Int) {
        // The incoming flags p1 are ignored; the stored flags get their low bit set, the force bit
        // that shouldExecute reads, so the replayed call cannot skip.
        MultiPickPane(title, subtitle, options, selected, onToggle, onBack, onDone, modifier, focusKey, p0, Stack.updateChangedFlags(changed or 1))
    }
}
