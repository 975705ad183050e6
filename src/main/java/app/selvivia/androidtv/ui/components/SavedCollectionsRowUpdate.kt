/*
 * Stores every argument of one SavedCollectionsRow call and replays that call with a given
 * composer, adjusting the stored change flags first.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class SavedCollectionsRowUpdate(
    private val items: List<Any?>,
    private val title: String,
    private val subtitle: String?,
    private val footer: String?,
    private val isSelected: Boolean,
    private val index: Int,
    private val focusRequester: FocusRequester?,
    private val enabled: Boolean,
    private val onItemClick: (Any?, Any?) -> Any?,
    private val onFocus: (Any?) -> Any?,
    private val modifier: Modifier,
    private val flags: Int,
    private val flags2: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, intValue: Int) {
        // Bit 0 is set on the first flag word, the same bit ProfileAvatarContent reads as its
        // force flag, so the replayed row runs even if its inputs look unchanged.
        val updateChangedFlags = Stack.updateChangedFlags(flags or 1)
        val updateChangedFlags2 = Stack.updateChangedFlags(flags2)
        // The second flag word is passed through updateChangedFlags without forcing.
        SavedCollectionsRow(items, title, subtitle, footer, isSelected, index, focusRequester, enabled, onItemClick, onFocus, modifier, composer, updateChangedFlags, updateChangedFlags2)
    }
}
