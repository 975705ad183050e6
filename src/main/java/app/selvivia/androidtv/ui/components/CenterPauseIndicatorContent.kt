/*
 * Recomposes CenterPauseIndicator with the captured pause flag, modifier and flag words. Bit 0 is
 * set on the first flag word before passing it through updateChangedFlags.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class CenterPauseIndicatorContent(
    private val paused: Boolean,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
) : Function2<GapComposer, Int, Unit> {
    override operator fun invoke(p0: GapComposer, p1: Int) {
        CenterPauseIndicator(
            paused,
            modifier,
            p0,
            updateChangedFlags(changed or 1),
            changed1
        )
    }
}
