/*
 * Adds the watchlists settings section to a lazy list. The section has a header row with the title
 * and a help tooltip, a smaller heading, a hint, a spacer, an empty-state message when there are
 * no watchlists, and then one WatchlistItemRow per watchlist. It holds no state itself: every
 * argument is passed through to the rows, which share the focus requester map and the selection
 * and drawer states with the caller.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.ui.components.GlassHint
import app.selvivia.androidtv.ui.components.HelpTooltip
import app.selvivia.androidtv.ui.theme.GlassTokens

internal fun LazyListScope.WatchlistsLazyListContent(
    sortedWatchlists: List<Pair<Watchlist, Int>>,
    providerSyncSettings: ProviderSyncSettings,
    firstItemFocusRequester: FocusRequester,
    watchlistFocusRequesters: SnapshotStateMap<String, FocusRequester>,
    onWatchlistFocusKeyChanged: (String) -> Unit,
    backKey: Key,
    onNavigateLeft: () -> Unit,
    selectedWatchlistId: MutableState<String?>,
    showDrawer: MutableState<Boolean>,
) {
        // Header with setting about auto sort order
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the title take all the width left over, which pushes the tooltip
                // to the end of the row.
                Text(
                    text = stringResource(R.string.settings_watchlists),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = GlassTokens.BodyText,
                    modifier = Modifier.weight(1f),
                )
                // scale(0.75f) shrinks only the drawn tooltip; its layout size stays full.
                HelpTooltip(
                    text = stringResource(R.string.settings_explain_watchlist_ordering),
                    modifier = Modifier.scale(0.75f),
                )
            }
        }

        // Watchlists heading
        item {
            Text(
                text = stringResource(R.string.settings_watchlists),
                style = MaterialTheme.typography.bodyMedium,
                color = GlassTokens.BodyText,
                modifier = Modifier.padding(top = 8.dp),
            )
        }

        // The fixed items before the rows have no key, so the lazy list identifies them by
        // position.
        item {
            GlassHint(text = stringResource(R.string.watchlist_hint))
        }

        item {
            Spacer(Modifier.height(8.dp))
        }

        // With an empty list, this message is the only item after the spacer, because itemsIndexed
        // then adds nothing.
        if (sortedWatchlists.isEmpty()) {
            item {
                Text(
                    text = stringResource(R.string.no_watchlists),
                    style = MaterialTheme.typography.bodyMedium,
                    color = GlassTokens.BodyText,
                    modifier = Modifier.padding(vertical = 16.dp),
                )
            }
        }

        // Rows are keyed by watchlist id, so each id must be unique in the list, since the lazy
        // list throws on duplicate keys. Keying by id also lets a row keep its remembered state
        // when the order changes. The item argument is ignored: each row gets the whole list and
        // its index and looks itself up.
        itemsIndexed(
            items = sortedWatchlists,
            key = { _, (wl, _) -> wl.id },
        ) { index, _ ->
            WatchlistItemRow(
                items = sortedWatchlists,
                index = index,
                sortedWatchlists = sortedWatchlists,
                providerSyncSettings = providerSyncSettings,
                firstItemFocusRequester = firstItemFocusRequester,
                watchlistFocusRequesters = watchlistFocusRequesters,
                onFocusKeyChanged = onWatchlistFocusKeyChanged,
                backKey = backKey,
                onNavigateLeft = onNavigateLeft,
                selectedWatchlistId = selectedWatchlistId,
                showDrawer = showDrawer,
            )
        }
}
