/*
 * Holds the arguments of an AvatarSetRows call in a composable function object and replays them on
 * each invocation, so the list of avatar set rows can be drawn again from the stored values.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.selvivia.androidtv.data.AvatarSet

/** Recomposes [AvatarSetRows] with the captured arguments. */
internal class AvatarSetRowsCall(
    private val rows: List<AvatarSet>,
    private val title: String,
    private val subtitle: String?,
    private val offset: Dp,
    private val onPick: (String) -> Unit,
    private val modifier: Modifier,
    private val selected: Boolean,
    private val id: Color,
    private val onSelect: (String) -> Unit,
    changed: Int,
    changed1: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The nine stored values go through in constructor order.
        AvatarSetRows(rows, title, subtitle, offset, onPick, modifier, selected, id, onSelect)
    }
}
