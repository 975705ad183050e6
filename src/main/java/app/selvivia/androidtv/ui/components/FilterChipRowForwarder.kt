/*
 * Captures every argument of one HubRowKt.FilterChipRow_nHpf_PI call plus its four change words
 * and two default words, and invoke replays that call with the composer it is handed. The change
 * words pass through Stack.updateChangedFlags on each replay, while defaults and defaults1 are
 * forwarded exactly as captured.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/** Recomposes a filter row with the arguments it was first called with. */
class FilterChipRowForwarder(
    private val items: List<*>?, private val index: Int,
    private val onItemSelected: Function2<*, *, *>?,
    private val onItemFocused: Function1<*, *>?, private val modifier: Modifier?,
    private val label: String?, private val onFocus: Function1<*, *>?,
    private val focusRequester: FocusRequester?,
    private val leftItems: List<*>?,
    private val onTrailingClick: Function0<*>?,
    private val onSelect: Function2<*, *, *>?,
    private val onSelectAll: Function2<*, *, *>?, private val enabled: Boolean,
    private val dp: Dp?, private val spacing: Float,
    private val blockLeft: Boolean,
    private val blockUp: Boolean, private val itemFocusRequester: FocusRequester?,
    private val flags: Int, private val vector: ImageVector?,
    private val onTrailingAction: Function0<*>?,
    private val trailingFocusRequester: FocusRequester?, private val padding: Float,
    private val dp1: Dp?, private val changed: Int,
    private val changed1: Int, private val changed2: Int,
    private val changed3: Int, private val defaults: Int,
    private val defaults1: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(
        composer: GapComposer,
        invocationFlags: Int,
    ) {
        // Bit 0 is forced on in the first change word only, e.g. a captured changed of 6 goes into
        // updateChangedFlags as 7; the other three words go in as captured.
        val updatedChanged = Stack.updateChangedFlags(changed or 1)
        val updatedChanged1 = Stack.updateChangedFlags(changed1)
        val updatedChanged2 = Stack.updateChangedFlags(changed2)
        val updatedChanged3 = Stack.updateChangedFlags(changed3)
        // Arguments keep their captured order, with the composer given to this invoke placed
        // before the updated change words; invocationFlags itself is not forwarded.
        HubRowKt.FilterChipRow_nHpf_PI(
            items,
            index,
            onItemSelected,
            onItemFocused,
            modifier,
            label,
            onFocus,
            focusRequester,
            leftItems,
            onTrailingClick,
            onSelect,
            onSelectAll,
            enabled,
            dp,
            spacing,
            blockLeft,
            blockUp,
            itemFocusRequester,
            flags,
            vector,
            onTrailingAction,
            trailingFocusRequester,
            padding,
            dp1,
            composer,
            updatedChanged,
            updatedChanged1,
            updatedChanged2,
            updatedChanged3,
            defaults,
            defaults1
        )
    }
}
