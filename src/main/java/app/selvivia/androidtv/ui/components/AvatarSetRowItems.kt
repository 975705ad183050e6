/*
 * Adds one tile per key of an avatar set to a lazy row. Each tile shows title and its key, and
 * calls onPick with that key when clicked. It also gets the focus requester at
 * book.requesters[index][position], so book needs at least as many requesters for this row as the
 * set has keys.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.selvivia.androidtv.data.AvatarSet

/** Lazy list content with one item per avatar key of an [AvatarSet]. */
internal class AvatarSetRowItems(
    private val set: AvatarSet,
    private val title: String,
    private val selected: Boolean,
    private val subtitle: String?,
    private val offset: Dp,
    private val id: Color,
    private val book: AvatarRowsBook,
    private val index: Int,
    private val onPick: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override operator fun invoke(scope: LazyListScope) {
        val keys = set.keys
        // The avatar keys double as lazy item keys, so they must be unique within a set. A tile is
        // marked selected only when selected is true and its key equals subtitle. With subtitle
        // "b" and keys a, b, c, only the second tile is marked.
        scope.items(
            count = keys.size,
            key = { keys[it] },
            contentType = { null },
            itemContent = { position ->
                val name = keys[position]
                AvatarRowTile(
                    title, name, selected && name == subtitle, offset, id, { onPick(name) },
                    Modifier.focusRequester(book.requesters[index][position]),
                )
            },
        )
    }
}
