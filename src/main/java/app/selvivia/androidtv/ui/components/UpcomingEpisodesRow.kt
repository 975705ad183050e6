/*
 * Shows upcoming episodes as landscape cards in a FocusRow, which handles keys, scrolling, clicks,
 * long presses and quick settings. For each item a LandscapeChrome is assembled from measurer
 * pieces: the title and an optional episode label in the bottom band, and the release date as an
 * end badge. Focus on a card goes first to the row and then to the caller with the item and its
 * index. The initialFocusTarget card carries contentFocusRequester as its restore tag, so focus
 * can return to it.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.UpcomingItem

/**
 * The board's upcoming-episodes row, written at source level from its restart lambda
 * (UpcomingEpisodesRowLambda1) and lazy row (UpcomingEpisodesRowLambda12): landscape cards with the
 * show's title, the episode label and the release date.
 */
@Composable
fun UpcomingEpisodesRow(
    items: List<UpcomingItem>,
    onItemFocused: (UpcomingItem, Int) -> Unit,
    onItemClick: (UpcomingItem) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    isRowFocused: Boolean = false,
    contentFocusRequester: FocusRequester? = null,
    initialFocusTarget: Int = 0,
    onItemLongPress: ((UpcomingItem) -> Unit)? = null,
    onActionRequired: () -> Unit = {},
    backScrollsToRowStart: Boolean = false,
    providerSyncSettings: ProviderSyncSettings? = null,
    rowQuickSettings: RowQuickSettings? = null,
) {
    // Supplies the measured title, label and badge pieces that each card's chrome is built from.
    val measurer = rememberLandscapeChromeMeasurer()
    // Read here because the chrome is remembered outside a theme read, so a change of primary
    // colour has to arrive as a key.
    val accent = MaterialTheme.colorScheme.primary
    // The key joins itemId and releaseDate, so the same item listed for two release dates gets two
    // distinct keys. The row title falls back to the quick-settings title. Placeholders are 240
    // wide at 16:9.
    FocusRow(
        items = items,
        key = { it.itemId + "@" + it.releaseDate },
        modifier = modifier,
        title = title ?: rowQuickSettings?.title,
        isFocused = isRowFocused,
        contentFocusRequester = contentFocusRequester,
        activeIndex = initialFocusTarget,
        onItemClick = onItemClick,
        onItemLongPress = onItemLongPress,
        backScrollsToRowStart = backScrollsToRowStart,
        quickSettings = rowQuickSettings,
        placeholderWidth = 240f,
        placeholderRatio = 16f / 9f,
    ) { item, index, requester, onFocused ->
        val name = item.resolvedName ?: item.libraryItem.name
        // Rebuilt only when the measurer, the item or the accent changes, so scrolling does not
        // measure the text again.
        val chrome = remember(measurer, item, accent) {
            // The title line is always present, and the label line is added only when item.label
            // is non-null; progress is fixed at 0, so no progress bar has any length.
            LandscapeChrome(
                bandLines = listOfNotNull(measurer.title(name), item.label?.let { measurer.label(it) }),
                bandBottomPad = 8.dp,
                badgeEnd = measurer.badge(item.releaseDate),
                badgeStart = null,
                progress = 0f,
                progressColor = accent,
            )
        }
        // The image prefers the episode background and falls back to the library item's poster.
        // Only the initialFocusTarget card gets contentFocusRequester as its restore tag.
        LandscapeCard(
            imageUrl = item.backgroundUrl ?: item.libraryItem.poster,
            contentDescription = name,
            onFocused = {
                onFocused()
                onItemFocused(item, index)
            },
            chrome = chrome,
            focusRequester = requester,
            restoreTag = if (index == initialFocusTarget) contentFocusRequester else null,
        )
    }
}
