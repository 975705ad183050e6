package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * A titled row of poster cards (catalog rows on the board, similar titles, collection and hub
 * detail rows). Written at source level from its restart lambda (PosterRowPosterRowCallLambda) and
 * the lambda classes around it: an item shown is its entry in [watchlistEntries] when one exists
 * (the resolved meta), focus records the index before [onItemFocused] runs, and a loading card
 * follows the items while a page loads. A long press opens the item's drawer with the actions the
 * caller supplies.
 */
@Composable
fun PosterRow(
    items: List<MetaPreview>,
    onItemFocused: (MetaPreview, Int) -> Unit = { _, _ -> },
    onItemClick: (MetaPreview) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    isFocused: Boolean = false,
    contentFocusRequester: FocusRequester? = null,
    activeIndex: Int = 0,
    onRecommendationAction: ((MetaPreview) -> Unit)? = null,
    isTrakt: Boolean = false,
    onLoadMore: (() -> Unit)? = null,
    isLoadingMore: Boolean = false,
    hasMoreItems: Boolean = false,
    mediaFilterGeneration: Int? = null,
    isLoading: Boolean = false,
    suffix: String? = null,
    addonBadgeProviders: Set<ListProvider> = emptySet(),
    providerSyncSettings: ProviderSyncSettings? = null,
    backScrollsToRowStart: Boolean = false,
    emptyText: String? = null,
    onRemoveItem: ((MetaPreview, Int) -> Unit)? = null,
    watchlistEntries: Map<String, MetaPreview>? = null,
    onWatchlistToggle: ((MetaPreview) -> Unit)? = null,
    upFocusRequester: FocusRequester? = null,
    rowKey: String? = null,
) {
    val shown = remember(items, watchlistEntries) {
        if (watchlistEntries.isNullOrEmpty()) items else items.map { watchlistEntries[it.id] ?: it }
    }
    var menuItem by remember { mutableStateOf<Pair<MetaPreview, Int>?>(null) }
    val heading = if (title != null && !suffix.isNullOrBlank()) "$title · $suffix" else title
    val hasMenu = onRemoveItem != null || onWatchlistToggle != null || onRecommendationAction != null
    // A new filter generation or row key starts a fresh row, so a restored index does not carry
    // over to other content.
    androidx.compose.runtime.key(mediaFilterGeneration, rowKey) {
        FocusRow(
            items = shown,
            key = { it.id ?: it.hashCode() },
            modifier = modifier,
            title = heading,
            isFocused = isFocused,
            contentFocusRequester = contentFocusRequester,
            activeIndex = activeIndex,
            onItemClick = onItemClick,
            onItemLongPress = if (hasMenu) ({ item -> menuItem = item to shown.indexOf(item) }) else null,
            backScrollsToRowStart = backScrollsToRowStart,
            onLoadMore = onLoadMore,
            isLoadingMore = isLoadingMore,
            hasMoreItems = hasMoreItems,
            isLoading = isLoading,
            emptyText = emptyText,
        ) { item, index, requester, onFocused ->
            PosterCard(
                preview = item,
                onFocused = {
                    onFocused()
                    onItemFocused(item, index)
                },
                focusRequester = requester,
                secondaryFocusRequester = if (index == activeIndex) contentFocusRequester else null,
                focusUpRequester = upFocusRequester,
            )
        }
    }
    val menu = menuItem
    if (menu != null) {
        val (item, index) = menu
        val actions = buildList {
            if (onRemoveItem != null) {
                add(DrawerAction(stringResource(R.string.details_remove_from_watchlist), null) { onRemoveItem(item, index) })
            } else if (onWatchlistToggle != null) {
                add(DrawerAction(stringResource(R.string.details_add_to_watchlist), null) { onWatchlistToggle(item) })
            }
            if (onRecommendationAction != null) {
                add(DrawerAction(stringResource(R.string.context_menu_hide), null) { onRecommendationAction(item) })
            }
        }
        ItemContextDrawer(
            visible = true,
            onDismiss = { menuItem = null },
            actions = actions.map { action -> action.copy(onClick = { menuItem = null; action.onClick() }) },
            title = item.name,
            providerSyncSettings = providerSyncSettings ?: ProviderSyncSettings(null, null, null),
        )
    }
}
