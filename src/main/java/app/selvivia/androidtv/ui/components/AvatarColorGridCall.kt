/*
 * Holds the eight arguments of an AvatarColorGrid call in a composable function object, so the
 * grid can be drawn again from those stored values.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Recomposes [AvatarColorGrid] with the captured arguments. */
internal class AvatarColorGridCall(
    private val title: String,
    private val subtitle: String,
    private val selectedId: Long?,
    private val offset: Dp,
    private val onPick: (Long) -> Unit,
    private val modifier: Modifier,
    private val selected: Boolean,
    private val onSelect: (Long) -> Unit,
    changed: Int,
    changed1: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The offset sits between selectedId and onPick here, matching the order in which the
        // constructor stores the values.
        AvatarColorGrid(title, subtitle, selectedId, offset, onPick, modifier, selected, onSelect)
    }
}
