/*
 * Fills a lazy column with one AvatarSetRow per entry of rows. Every row is given the same book,
 * rowGate and selection arguments, so all rows draw from shared state.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.selvivia.androidtv.data.AvatarSet
import app.selvivia.androidtv.ui.focus.DpadRepeatGate

/** Lazy list content with one row per avatar set. */
internal class AvatarRowsColumnContent(
    private val rows: List<AvatarSet>,
    private val book: AvatarRowsBook,
    private val rowGate: DpadRepeatGate,
    private val title: String,
    private val subtitle: String?,
    private val offset: Dp,
    private val onPick: (String) -> Unit,
    private val selected: Boolean,
    private val id: Color,
    private val onSelect: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override operator fun invoke(scope: LazyListScope) {
        // Items are keyed by their index, so keys are unique but follow position. If row 0 is
        // removed, every later row gets a new key. The index is also passed on to the row.
        scope.items(
            count = rows.size,
            key = { it },
            contentType = { null },
            itemContent = { index -> AvatarSetRow(rows[index], index, book, rowGate, title, subtitle, offset, onPick, selected, id, onSelect) },
        )
    }
}
