/*
 * Draws one watchlist row showing its name with provider badges, its item count and its sort
 * label, and opens the drawer for that watchlist on click. The row wires focus in three ways: a
 * per-id FocusRequester stored in the shared map, the list-wide first-item requester on row 0, and
 * the edge rules from FocusEdgesModifier. When the row gains focus, it reports a key built from
 * the watchlist id. The back key is consumed here to call onNavigateLeft.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemDefaults

import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.model.badgeProviders
import app.selvivia.androidtv.ui.components.ProviderAwareTitle

@Composable
internal fun WatchlistItemRow(
    items: List<Pair<Watchlist, Int>>,
    index: Int,
    sortedWatchlists: List<Pair<Watchlist, Int>>,
    providerSyncSettings: ProviderSyncSettings,
    firstItemFocusRequester: FocusRequester,
    watchlistFocusRequesters: SnapshotStateMap<String, FocusRequester>,
    onFocusKeyChanged: (String) -> Unit,
    backKey: Key,
    onNavigateLeft: () -> Unit,
    selectedWatchlistId: MutableState<String?>,
    showDrawer: MutableState<Boolean>,
) {
    val (watchlist, itemCount) = items[index]
    val isFirst = index == 0
    val isLast = index == sortedWatchlists.lastIndex
    val badges = badgeProviders(watchlist, providerSyncSettings)
    val sortOrder = watchlist.sortOrder
    // Unknown sort orders fall back to the first listed option.
    val sortLabelRes = (WATCHLIST_SORT_ORDERS.firstOrNull { it.first == sortOrder }
        ?: WATCHLIST_SORT_ORDERS.first())
        .second
    val sortLabel = stringResource(sortLabelRes)
    // A focusedScale of 1f keeps the row from enlarging when it takes focus.
    val itemScale = ListItemDefaults.scale(focusedScale = 1f)
    var modifier: Modifier = Modifier
    if (isFirst) {
        modifier = modifier.focusRequester(firstItemFocusRequester)
    }
    // getOrPut keeps one requester per watchlist id across recompositions and reorders, and leaves
    // it in the caller's map, where it can be found by id.
    val itemFocusRequester = watchlistFocusRequesters.getOrPut(watchlist.id) { FocusRequester() }
    // A click records the watchlist id before it sets showDrawer, so the drawer opens with the
    // selection already in place.
    ListItem(
        selected = false,
        onClick = {
            selectedWatchlistId.value = watchlist.id
            showDrawer.value = true
        },
        headlineContent = {
            ProviderAwareTitle(
                text = watchlist.name,
                providers = badges,
            )
        },
        modifier = modifier
            .focusRequester(itemFocusRequester)
            .onFocusChanged { if (it.isFocused) onFocusKeyChanged("watchlist-${watchlist.id}") }
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == backKey) {
                    // Only the key-down of backKey is consumed, and returning true stops it from
                    // going further; key-up and all other keys pass on.
                    onNavigateLeft()
                    true
                } else {
                    false
                }
            }
            .focusProperties(remember(isFirst, isLast) { FocusEdgesModifier(isFirst, isLast) }),
        trailingContent = { WatchlistItemCountRow(itemCount, sortLabel) },
        scale = itemScale,
    )
}
