package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HubTileShape

/**
 * One hub tile (genre, network, company …), written at source level from its call in HubRowItem:
 * [tileShape] picks poster (2:3) or landscape (16:9), the face is [HubTileContent]. The tile takes
 * its own [focusRequester] and, on the row's first tile, the [rowFocusRequester]; the target tile
 * asks for focus once through HubCardFocusEffect. [hubType] names the row's hub source.
 */
@Composable
fun HubCard(
    item: HubItem,
    hubType: String,
    onClick: () -> Unit,
    onFocus: () -> Unit,
    focusRequester: FocusRequester?,
    rowFocusRequester: FocusRequester?,
    isTargetItem: Boolean,
    tileShape: HubTileShape,
) {
    val poster = tileShape == HubTileShape.Poster
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    LaunchedEffect(isTargetItem) { HubCardFocusEffect(0, focusRequester, isTargetItem)(this) }
    Box(
        modifier = Modifier
            .width(if (poster) 120.dp else 200.dp)
            .aspectRatio(if (poster) 2f / 3f else 16f / 9f)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (rowFocusRequester != null) Modifier.focusRequester(rowFocusRequester) else Modifier)
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocus()
            }
            .onKeyEvent {
                // Select on the tile opens it; a row that handles Select itself consumes it first.
                val select = it.key == Key.DirectionCenter || it.key == Key.Enter || it.key == Key.NumPadEnter
                if (select && it.type == KeyEventType.KeyUp) onClick()
                select
            }
            .focusable()
            .border(2.dp, if (focused) MaterialTheme.colorScheme.secondary else Color.Transparent, shape)
            .clip(shape)
            .background(Color(0xFF1B1B1F)),
        contentAlignment = Alignment.Center,
    ) {
        HubTileContent(item)
    }
}
