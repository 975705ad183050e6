package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HubTileShape

/**
 * A board row of hub tiles (genres, networks, companies …), written at source level from its
 * caller in the board: each tile is a [HubCard] showing the item's logo, and its name when
 * [HubItem.showName] is set or there is no logo; [tileShape] picks poster (2:3) or landscape (16:9).
 */
@Composable
fun HubRow(
    name: String,
    sourceId: String,
    items: List<HubItem>,
    onItemClick: (HubItem) -> Unit,
    onItemFocused: (HubItem, Int) -> Unit,
    isFocused: Boolean = false,
    contentFocusRequester: FocusRequester? = null,
    activeIndex: Int = 0,
    modifier: Modifier = Modifier,
    backScrollsToRowStart: Boolean = false,
    tileShape: HubTileShape = HubTileShape.Landscape,
) {
    FocusRow(
        items = items,
        key = { sourceId + ":" + it.slug },
        modifier = modifier,
        title = name,
        isFocused = isFocused,
        contentFocusRequester = contentFocusRequester,
        activeIndex = activeIndex,
        onItemClick = onItemClick,
        backScrollsToRowStart = backScrollsToRowStart,
    ) { item, index, requester, onFocused ->
        HubCard(
            item = item,
            hubType = sourceId,
            onClick = { onItemClick(item) },
            onFocus = {
                onFocused()
                onItemFocused(item, index)
            },
            focusRequester = requester,
            rowFocusRequester = if (index == activeIndex) contentFocusRequester else null,
            isTargetItem = false,
            tileShape = tileShape,
        )
    }
}

/** A hub tile's face: the item's logo (TMDB paths completed), and its name when it has no logo or asks for it. */
@Composable
internal fun BoxScope.HubTileContent(item: HubItem) {
    val logo = item.logoPath?.let { if (it.startsWith("/")) "https://image.tmdb.org/t/p/w300$it" else it }
    if (logo != null) {
        StremioImage(logo, item.name, Modifier.fillMaxSize().padding(16.dp), contentScale = ContentScale.Fit)
    }
    if (logo == null || item.showName) {
        Text(
            item.name,
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.align(if (logo == null) Alignment.Center else Alignment.BottomCenter).padding(8.dp),
        )
    }
}
