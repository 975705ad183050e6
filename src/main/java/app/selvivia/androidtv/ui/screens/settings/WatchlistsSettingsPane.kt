/*
 * Shows the profile's watchlists with item counts in a lazy column and, for the list the user
 * selects, lays an action drawer, a rename modal or a delete modal over it. WatchlistsSettingsPane
 * owns the shared state: the selected id, which overlay is open, and the per-row focus requesters.
 * It hands the MutableState holders down so the list rows and WatchlistDrawer can open and close
 * overlays themselves. WatchlistDrawer moves between its action and sort levels and passes rename
 * and delete back through callbacks that close it first. Focus is placed by hand: the first row on
 * entry, the selected row once every overlay has closed, and a neighbour after a delete.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.model.badgeProviders
import app.selvivia.androidtv.domain.model.isProviderMainWatchlist
import app.selvivia.androidtv.domain.model.isReadOnly
import app.selvivia.androidtv.domain.model.isTraktRecommendation
import app.selvivia.androidtv.ui.WatchlistViewModel
import app.selvivia.androidtv.ui.components.GlassCenteredModal
import app.selvivia.androidtv.ui.components.GlassConfirmButton
import app.selvivia.androidtv.ui.components.GlassDrawer
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Settings → Watchlists: the profile's lists with their item counts and sort orders. Selecting
 * one opens a drawer to rename, sort or delete it; a provider's main list, a read-only list and
 * a recommendation list can only be sorted. Changes go through [model] (stored, then synced).
 */
@Composable
fun WatchlistsSettingsPane(
    onBack: () -> Unit,
    model: WatchlistViewModel,
    providerSyncSettings: ProviderSyncSettings,
    modifier: Modifier = Modifier,
    focusIndex: Int = 0,
) {
    // Both flows start empty, so until the first emission the column is empty and the first-row
    // focus effect below does nothing.
    val lists by model.watchlists.collectAsState(emptyList())
    val counted by model.watchlistsWithCounts.collectAsState(emptyList())
    // The counts lag behind renames and emit nothing for an empty list, so the lists lead.
    val counts = counted.associate { (list, count) -> list.id to count }
    // Order follows model.watchlists, and a list with no counted entry shows 0, so a new empty
    // list still appears; e.g. counts {a=3} with lists [a, b] gives [(a, 3), (b, 0)].
    val sorted = lists.map { it to (counts[it.id] ?: 0) }
    val firstRow = remember { FocusRequester() }
    // Row requesters keyed by list id; the list content receives the map, and the pane reads it by
    // the selected id to hand focus back to that row.
    val requesters = remember { mutableStateMapOf<String, FocusRequester>() }
    // Held as MutableState objects rather than delegated vars because the list content and the
    // drawer receive them and write them; deleting is only touched in this function, so it is a
    // plain delegated var.
    val selectedId = remember { mutableStateOf<String?>(null) }
    val showDrawer = remember { mutableStateOf(false) }
    val renaming = remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    val shouldFocus = LocalShouldAutoFocus.current
    // Reruns when focusIndex changes, when auto-focus switches on, or when the list goes between
    // empty and non-empty. runCatching absorbs the exception requestFocus throws while the first
    // row is not yet attached.
    LaunchedEffect(focusIndex, shouldFocus, sorted.isEmpty()) {
        if (shouldFocus && sorted.isNotEmpty()) runCatching { firstRow.requestFocus() }
    }
    // The drawer's focused row leaves with it, and Android hands focus to the first category: once the drawer and its
    // dialogs are closed, the selected list's row takes focus back a frame on, once laid out.
    val open = showDrawer.value || renaming.value || deleting
    LaunchedEffect(open) {
        // Also runs on first composition, when nothing is selected, so it does nothing then; with
        // no requester stored for the selected id it does nothing either.
        if (!open) selectedId.value?.let { requesters[it] }?.let { withFrameNanos { }; runCatching { it.requestFocus() } }
    }
    Box(modifier.fillMaxSize()) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(32.dp)) {
            WatchlistsLazyListContent(
                sortedWatchlists = sorted,
                providerSyncSettings = providerSyncSettings,
                firstItemFocusRequester = firstRow,
                watchlistFocusRequesters = requesters,
                onWatchlistFocusKeyChanged = {},
                backKey = Key.DirectionLeft,
                onNavigateLeft = onBack,
                selectedWatchlistId = selectedId,
                showDrawer = showDrawer,
            )
        }
        // return@Box ends the Box content here. With no selection, or when the selected list is no
        // longer in lists, no drawer or modal is composed even if its flag is still true.
        val selected = lists.firstOrNull { it.id == selectedId.value } ?: return@Box
        // Only the first badge provider picks the rename and delete warnings; null means neither
        // modal shows a warning line.
        val provider = badgeProviders(selected, providerSyncSettings).firstOrNull()
        if (showDrawer.value) {
            WatchlistDrawer(model, selected, provider, showDrawer, onRename = { renaming.value = true }, onDelete = { deleting = true })
        }
        if (renaming.value) {
            // name follows the selected list's current name across recompositions. text is seeded
            // once from the name each time the modal enters composition and then holds the user's
            // edits.
            val name = rememberUpdatedState(selected.name)
            val text = remember { mutableStateOf(selected.name) }
            val field = remember { FocusRequester() }
            // The action is built with the renaming flag and the tracked name; the confirm button
            // below passes it the edited name.
            val rename = WatchlistRenameOrSortAction(model, selected, renaming, name, text, isRename = true)
            GlassCenteredModal(onDismiss = { renaming.value = false }, initialFocus = field) {
                Column(Modifier.padding(GlassTokens.CardPadding)) {
                    Text(stringResource(R.string.action_rename), color = GlassTokens.RowText)
                    provider?.let { Text(stringResource(renameWarningRes(it)), color = GlassTokens.SubtitleText) }
                    Spacer(Modifier.height(12.dp))
                    BasicTextField(
                        value = text.value,
                        onValueChange = { text.value = it },
                        singleLine = true,
                        textStyle = TextStyle(color = Color.White),
                        cursorBrush = SolidColor(Color.White),
                        modifier = Modifier.fillMaxWidth().focusRequester(field).testTag("watchlist_name")
                            .background(GlassTokens.FieldFill, RoundedCornerShape(GlassTokens.RowRadius)).padding(12.dp),
                    )
                    Spacer(Modifier.height(16.dp))
                    // Input is trimmed and blank input is ignored, which leaves the modal open;
                    // e.g. "  Films " passes "Films", while "   " does nothing.
                    GlassConfirmButton(stringResource(R.string.action_rename), onClick = {
                        text.value.trim().takeIf { it.isNotEmpty() }?.let(rename)
                    })
                }
            }
        }
        if (deleting) {
            // Dismissing only clears the flag; selectedId stays, so the focus effect above returns
            // focus to that list's row.
            val close = { deleting = false }
            GlassCenteredModal(onDismiss = close) {
                Column(Modifier.padding(GlassTokens.CardPadding)) {
                    Text(selected.name, color = GlassTokens.RowText)
                    provider?.let { Text(stringResource(deleteWarningRes(it)), color = GlassTokens.SubtitleText) }
                    Spacer(Modifier.height(16.dp))
                    // sorted still holds the deleted list in this composition, so the list's index
                    // is found there. With [A, B, C], deleting B selects C, deleting C selects B,
                    // and deleting a sole A leaves null and calls onBack. An id that is not found
                    // gives index -1, so the first row is chosen.
                    GlassConfirmButton(stringResource(R.string.action_delete), onClick = {
                        model.deleteWatchlist(selected.id)
                        // The next list's row (the one before, for the last) takes focus; with none left, the category.
                        val index = sorted.indexOfFirst { it.first.id == selected.id }
                        selectedId.value = (sorted.getOrNull(index + 1) ?: sorted.getOrNull(index - 1))?.first?.id
                        close()
                        if (selectedId.value == null) onBack()
                    })
                }
            }
        }
    }
}

/** The drawer of one list: its actions, or the sort orders to choose from. */
@Composable
private fun WatchlistDrawer(
    model: WatchlistViewModel,
    list: Watchlist,
    provider: ListProvider?,
    showDrawer: androidx.compose.runtime.MutableState<Boolean>,
    onRename: () -> Unit,
    onDelete: () -> Unit,
) {
    // Keyed on the list id, so a different list opens the drawer at the action level.
    var level by remember(list.id) { mutableStateOf(WatchlistDrawerLevel.Actions) }
    val primary = remember { FocusRequester() }
    val sortFocus = remember { FocusRequester() }
    // sortOrder follows the list's stored order as it changes, while chosenSort starts from the
    // order at the time the drawer enters composition; both go to the sort action below.
    val sortOrder = rememberUpdatedState(list.sortOrder)
    val chosenSort = remember { mutableStateOf(list.sortOrder) }
    // Runs on entry and on each level change, moving focus to the sort option or to the primary
    // action of the level now shown.
    LaunchedEffect(level) { runCatching { (if (level == WatchlistDrawerLevel.Sort) sortFocus else primary).requestFocus() } }
    GlassDrawer(
        onDismiss = { showDrawer.value = false },
        title = list.name,
        onBack = { if (level == WatchlistDrawerLevel.Sort) level = WatchlistDrawerLevel.Actions else showDrawer.value = false },
        initialFocusRequester = primary,
    ) {
        // A provider's main list, a read-only list or a recommendation list gets the sort-only
        // menu title; every other list gets null.
        val sortOnly = isProviderMainWatchlist(list) || isReadOnly(list) || isTraktRecommendation(list)
        // Rename and delete clear showDrawer and raise the modal flag in one handler, so open
        // never turns false in between and the focus-restore effect does not fire between drawer
        // and modal. sortFocusIndex falls back to 0 when the stored order is not among
        // WATCHLIST_SORT_ORDERS.
        WatchlistDrawerBody(
            level = level,
            menuTitleRes = if (sortOnly) R.string.watchlist_sort_only else null,
            primaryActionRequester = primary,
            connectedProvider = provider,
            onRename = { showDrawer.value = false; onRename() },
            onDelete = { showDrawer.value = false; onDelete() },
            sortOptions = WATCHLIST_SORT_ORDERS,
            onShowSort = { level = WatchlistDrawerLevel.Sort },
            selectedSort = list.sortOrder,
            onSelectSort = WatchlistRenameOrSortAction(model, list, showDrawer, sortOrder, chosenSort, isRename = false),
            sortFocusIndex = WATCHLIST_SORT_ORDERS.indexOfFirst { it.first == list.sortOrder }.coerceAtLeast(0),
            sortFocusRequester = sortFocus,
        )
    }
}

/**
 * The when has no else, so a new ListProvider value stops this from compiling until it gets a
 * rename warning here.
 */
private fun renameWarningRes(provider: ListProvider): Int = when (provider) {
    ListProvider.TRAKT -> R.string.watchlist_trakt_rename_warning
    ListProvider.SIMKL -> R.string.watchlist_simkl_rename_warning
    ListProvider.MDBLIST -> R.string.watchlist_mdblist_rename_warning
}

/**
 * Same exhaustive mapping, for the delete warning.
 */
private fun deleteWarningRes(provider: ListProvider): Int = when (provider) {
    ListProvider.TRAKT -> R.string.watchlist_trakt_delete_warning
    ListProvider.SIMKL -> R.string.watchlist_simkl_delete_warning
    ListProvider.MDBLIST -> R.string.watchlist_mdblist_delete_warning
}
