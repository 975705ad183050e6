/*
 * Draws one avatar set as a full-width, horizontally scrolling lazy row, driven by the given
 * LazyListState. The tiles come from AvatarSetRowItems, which receives this row's index so it can
 * find this row's focus requesters in book.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.data.AvatarSet

/** Horizontal carousel of the avatar tiles of one [AvatarSet]. */
internal class AvatarSetRowContent(
    private val state: LazyListState,
    private val set: AvatarSet,
    private val title: String,
    private val selected: Boolean,
    private val subtitle: String?,
    private val offset: Dp,
    private val id: Color,
    private val book: AvatarRowsBook,
    private val index: Int,
    private val onPick: (String) -> Unit,
    private val rows: List<AvatarSet>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding lies inside the scroll area. The first tile starts AvatarRowStart from the edge,
        // the last can scroll 40 dp clear of the end, and there are 12 dp above and below. Tiles
        // are AvatarTileGap apart.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = state,
            contentPadding = PaddingValues(
                start = AvatarRowStart,
                top = 12.dp,
                end = 40.dp,
                bottom = 12.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(AvatarTileGap),
            content = remember(set, title, selected, subtitle, offset, id, book, index, onPick, rows) {
                // The builder is rebuilt whenever any remember key changes, rows included, even
                // though AvatarSetRowItems does not take rows.
                AvatarSetRowItems(set, title, selected, subtitle, offset, id, book, index, onPick)
            },
        )
    }
}
