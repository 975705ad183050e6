package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

import app.selvivia.androidtv.ui.screens.settings.ConfigBulletGrid

// Re-invokes the shimmer chip row, or the config bullet grid when [grid] is set.
internal class RowOrGridContent(private val changed: Int, private val grid: Boolean, private val compact: Boolean) : Function2<GapComposer, Int, Unit> {
    /**
     * Flags is ignored, and the captured mask is passed with its lowest bit set.
     */
    override fun invoke(composer: GapComposer, flags: Int) {
        // Both branches get the same mask and compact flag.
        if (grid) {
            ConfigBulletGrid(Stack.updateChangedFlags(changed or 1), composer, compact)
        } else {
            ShimmerChipRow(Stack.updateChangedFlags(changed or 1), composer, compact)
        }
    }
}
