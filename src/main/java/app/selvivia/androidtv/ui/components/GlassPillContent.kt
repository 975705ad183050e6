/*
 * Holds every argument a glass pill needs and, each time it is invoked with a composer, recomposes
 * that pill by calling GlassPill_0nD_MI0 with the stored text, selection, callbacks, modifier,
 * focus requester and colours. The changed flags for that call come from
 * Stack.updateChangedFlags(1), and both colours are passed through as raw Long values.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class GlassPillContent(
    private val text: String,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
    private val modifier: Modifier,
    private val focusRequester: FocusRequester,
    private val onFocus: () -> Unit,
    private val backgroundColor: Long,
    private val borderColor: Long,
    classId: Int
) : Function2<GapComposer, Int, Unit>{
    override fun invoke(composer: GapComposer, int: Int) {
        val updateChanged = Stack.updateChangedFlags(1)
   GlassPill_0nD_MI0(
       this.text,
       this.selected,
       this.onClick,
       this.onLongClick,
       this.modifier,
       this.focusRequester,
       this.onFocus,
       this.backgroundColor,
       this.borderColor,
       composer,
       updateChanged
   )
    }
}
