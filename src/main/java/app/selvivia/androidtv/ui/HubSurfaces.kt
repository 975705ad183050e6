/*
 * Chooses how a hub, or one item of a hub, is drawn from a view type string. "grid" goes to
 * GridScreen, "chips" goes to DiscoverScreen through a HubChipsSource, and any other value goes to
 * a board. For a hub item, one GridLoader feeds all three paths: the grid calls it directly, the
 * chips screen gets it wrapped so item and order are ignored, and the board reads it through a
 * BoardEnvelope whose rows come from specRows, where a ScreenSpecResult.Error becomes an
 * IllegalStateException. Board paths save focus under "hub_item:<hubRefKey>:<itemId>" and commit
 * the hub detail state before a title opens.
 */
package app.selvivia.androidtv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.model.getRefKey
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.discover.DiscoverScreen
import app.selvivia.androidtv.ui.screens.grid.GridLoader
import app.selvivia.androidtv.ui.screens.grid.GridScreen
import app.selvivia.androidtv.ui.screens.grid.GridScreenSource
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.board.BoardScreen
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsScreen
import app.selvivia.androidtv.ui.screens.hub.loadHubItems

// HubItemSurface and HubScreenSurface, moved out of SelviViaAppKt.kt: the hub routes' surfaces.

/**
 * A hub item opened from the Home board: a grid over the item's own source, a
 * discover page keyed on the item, or the item's board wrapped in a [BoardEnvelope].
 */
@Composable
fun HubItemSurface(
    render: String,
    hubRefKey: String,
    itemId: String,
    title: String,
    childIds: List<String>,
    loadItems: GridLoader,
    profile: Profile,
    layoutTarget: LayoutSettingsTarget?,
    isFocused: Boolean,
    source: String,
    focusState: FocusStateViewModel,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Any render other than "grid" or "chips" falls through to the board branch; "poster_rows",
    // for example, takes the last branch.
    if (render == "grid") {
        // A Single source means the grid runs loadItems itself and shows its result as one
        // section.
        GridScreen(
            GridScreenSource.Single(loadItems),
            onOpenDetails,
            onNavigate,
            providerSettings = getProviderSyncSettings(profile),
            target = layoutTarget,
            isRoot = isFocused,
            focusState = focusState,
        )
    } else if (render == "chips") {
        // The route's id and title become the only item HubChipsSource holds, because this branch
        // passes it no items loader.
        val item = HubItem(itemId, title, null, false)
        // Item and order are ignored, so every request gets the whole loadItems result.
        val loadTiles: suspend (HubItem, List<String>) -> ScreenSpecResult = remember(loadItems) { { _, _ -> loadItems() } }
        // Chips here come from the fixed item and childIds, while HubScreenSurface's chips branch
        // loads them from the hub.
        DiscoverScreen(
            profile,
            onOpenDetails,
            focusStateViewModel = focusState,
            hubSource = HubChipsSource(hubRefKey, title, item, childIds, itemSpecLoader = loadTiles),
            layoutTarget = layoutTarget,
        )
    } else {
        // The key for a drill-in of family keywords and id 42 is "hub_item:drill_in:keywords:42".
        // specRows runs inside the envelope's loader, so a failed spec surfaces there as a thrown
        // exception.
        val envelope = remember(hubRefKey, itemId, childIds) { BoardEnvelope("hub_item:$hubRefKey:$itemId") { specRows(loadItems()) } }
        // The commit uses the same "hub_item:" route string as the envelope, and it is rebuilt
        // only when these keys change.
        val commit: () -> Unit = remember(hubRefKey, focusState, itemId, childIds) {
            { focusState.commitFocusStateForRoute("hub_item:$hubRefKey:$itemId") }
        }
        // The commit lambda is handed to ProvidePosterNavCommit for the board below to call.
        ProvidePosterNavCommit(commit) {
            // source becomes the board's title and isFocused becomes showHeader, so the header
            // shows only when isFocused is true; both routes in HubRoutes pass true.
            HubItemContent(
                hubRefKey,
                itemId,
                childIds,
                profile,
                focusState,
                onOpenDetails,
                envelope,
                source,
                isFocused,
                layoutTarget,
            )
        }
    }
}

/** The layout settings a hub's screens edit; only saved hubs (positive ids) carry them. */
internal fun Hub.layoutSettingsTarget(): LayoutSettingsTarget? =
    if (id > 0) LayoutSettingsTarget(LayoutSettingsTarget.Kind.Hub, id, name, detailViewType, isShared, attributedTo) else null

/**
 * Draws a whole hub by hub.detailViewType: a sectioned grid, chips over the hub's items, or poster
 * rows for any other value.
 */
@Composable
fun HubScreenSurface(
    hub: Hub,
    title: String,
    profile: Profile,
    focusState: FocusStateViewModel,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    onNavigate: (String) -> Unit,
) {
    val context = LocalContext.current
    // The cast requires the application object to be a SelviViaApplication.
    val container = (context.applicationContext as SelviViaApplication).container
    // This is null for hubs whose id is not positive, and their screens then get no layout
    // settings.
    val layoutTarget = hub.layoutSettingsTarget()
    if (hub.detailViewType == "grid") {
        // The repositories are read here so the sectioned loader below captures them directly.
        val genreScreenRepository = container.genreScreenRepository
        val catalogRepository = container.catalogRepository
        // isRoot is false only for the hub whose systemKey is "movie_collections"; every other
        // grid hub is a root.
        GridScreen(
            GridScreenSource.Sectioned(title) {
                // Sections are loaded from the hub through both repositories each time the source
                // calls this block.
                loadHubGridSections(hub, catalogRepository, genreScreenRepository, context)
            },
            onOpenDetails,
            onNavigate,
            providerSettings = getProviderSyncSettings(profile),
            target = layoutTarget,
            isRoot = hub.systemKey != "movie_collections",
            focusState = focusState,
        )
    } else if (hub.detailViewType == "chips") {
        // The chips are the hub's items; a chip's tiles are that item's rows.
        val loadChips: suspend () -> Result<CatalogSourceMeta.Hub> = remember(container, hub) {
            { loadHubItems(container.genreScreenRepository, container.catalogRepository, hub) }
        }
        // The tile loader is built once for each container, hub and context.
        val loadTiles: suspend (HubItem, List<String>) -> ScreenSpecResult = remember(container, hub, context) {
            SelviViaAppKtHubScreenSurface21(container, hub, context)
        }
        // Here the chips come from loadChips, the hub's own items, keyed by hub.getRefKey().
        DiscoverScreen(
            profile,
            onOpenDetails,
            focusStateViewModel = focusState,
            hubSource = HubChipsSource(hub.getRefKey(), title, itemsLoader = loadChips, itemSpecLoader = loadTiles),
            layoutTarget = layoutTarget,
        )
    } else {
        // The details callback drops its third argument and always passes null as the preview.
        HubPosterRowsScreen(hub, title, profile, { type, id, _ -> onOpenDetails(type, id, null) }, focusState, target = layoutTarget)
    }
}

/** A loaded spec's rows; a failed load throws with the spec's message. */
internal fun specRows(result: ScreenSpecResult): List<CatalogDefinition> = when (result) {
    is ScreenSpecResult.Available -> result.spec.rows
    is ScreenSpecResult.Error -> throw IllegalStateException(result.message)
}

/**
 * One hub item or drill-in as a board over [envelope], written at source level from its rendering
 * (HubBoardContent): focus is saved under ([hubRefKey], [itemId], [childIds]) before a title opens,
 * and [title] heads the board when [showHeader] is set.
 */
@Composable
fun HubItemContent(
    hubRefKey: String,
    itemId: String,
    childIds: List<String>,
    profile: Profile,
    focusState: FocusStateViewModel,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    envelope: BoardEnvelope,
    title: String,
    showHeader: Boolean,
    layoutTarget: LayoutSettingsTarget?,
) {
    // The key is rebuilt only when the hub, item or child order changes; its three fields are read
    // back when a title opens.
    val focusKey = remember(hubRefKey, itemId, childIds) { HubFocusKey(hubRefKey, itemId, childIds) }
    BoardScreen(
        profile,
        { type, id, _ ->
            focusState.commitHubDetailState(focusKey.hubType, focusKey.slug, focusKey.presetOrder)
            // The hub detail state is committed before details open, so the board's position is
            // saved before navigation leaves it; the preview is dropped.
            onOpenDetails(type, id, null)
        },
        model = focusState,
        hubEnvelope = envelope,
        hubDetailKey = focusKey,
        boardTitle = title.takeIf { showHeader },
        layoutSettingsTarget = layoutTarget,
    )
}
