/*
 * Lays out avatar sets as a vertical list of horizontally scrolling rows of tiles, one row per
 * AvatarSet. AvatarSetRows creates a single AvatarRowsBook and hands it, with the row index, to
 * every AvatarSetRow. Each row takes its scroll state and focus requesters from that book. When a
 * tile gains focus, it writes its row and tile index back into the book before it reports the key
 * through onFocused, so the book keeps the last focused position across rows.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.data.AvatarSet
import app.selvivia.androidtv.ui.focus.DpadRepeatGate

@Composable
internal fun AvatarSetRows(
    sets: List<AvatarSet>,
    rowGate: DpadRepeatGate,
    profileName: String,
    currentKey: String,
    tile: Dp,
    onChoose: (String) -> Unit,
    markCurrent: Boolean,
    focusColor: Color,
    onFocused: (String) -> Unit,
) {
    // remember has no keys, so the book is built once from the first sets and currentKey and then
    // kept across recompositions, which keeps scroll positions and requesters stable.
    val book = remember {
        AvatarRowsBook(rows = sets, entryKey = currentKey)
    }
    LazyColumn(
        contentPadding = PaddingValues(vertical = 10.dp, horizontal = 52.dp),
    ) {
        itemsIndexed(sets) { index, set ->
            AvatarSetRow(
                set = set,
                rowIndex = index,
                book = book,
                gate = rowGate,
                profileName = profileName,
                currentKey = currentKey,
                tile = tile,
                onChoose = onChoose,
                markCurrent = markCurrent,
                focusColor = focusColor,
                onFocused = onFocused,
            )
        }
    }
}

@Composable
internal fun AvatarSetRow(
    set: AvatarSet,
    rowIndex: Int,
    book: AvatarRowsBook,
    gate: DpadRepeatGate,
    profileName: String,
    currentKey: String,
    tile: Dp,
    onChoose: (String) -> Unit,
    markCurrent: Boolean,
    focusColor: Color,
    onFocused: (String) -> Unit,
) {
    // Both lookups rely on the book having been built from a list with the same row order and row
    // sizes as sets, because requesters[n] below is indexed by the tile's position in set.keys.
    val state = book.states[rowIndex]
    val requesters = book.requesters[rowIndex]
    // Half the tile width is passed to the row content through ProvideTvPivotOffset; for example,
    // a 72.dp tile gives 36.dp.
    val pivotOffset = tile / 2
    ProvideTvPivotOffset(pivotOffset) {
        LazyRow(
            state = state,
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.height(88.dp),
        ) {
            // book.row and book.tile are plain fields, not Compose state, so the writes in onFocus
            // record the position without triggering recomposition.
            itemsIndexed(set.keys) { n, key ->
                AvatarRowTile(
                    key = key,
                    profileName = profileName,
                    selected = markCurrent && key == currentKey,
                    tile = tile,
                    focusColor = focusColor,
                    // Remember which tile of which row had focus last.
                    onFocus = {
                        book.row = rowIndex
                        book.tile[rowIndex] = n
                        onFocused(key)
                    },
                    modifier = Modifier.focusRequester(requesters[n]),
                )
            }
        }
    }
}
