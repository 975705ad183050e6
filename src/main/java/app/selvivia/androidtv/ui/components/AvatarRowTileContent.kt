/*
 * Stores the arguments of one AvatarRowTile and draws that tile on each invocation, so it can be
 * drawn again from the same values.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Recomposes a single [AvatarRowTile] with the captured arguments. */
internal class AvatarRowTileContent(
    private val title: String,
    private val subtitle: String,
    private val selected: Boolean,
    private val offset: Dp,
    private val id: Color,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    changed: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Passes the seven stored values on unchanged, in constructor order.
        AvatarRowTile(title, subtitle, selected, offset, id, onClick, modifier)
    }
}
