package app.selvivia.androidtv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.model.refKey
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.grid.GridScreen
import app.selvivia.androidtv.ui.screens.grid.GridScreenSource
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsScreen
import app.selvivia.androidtv.ui.screens.hub.loadHubSections
import coil.decode.DecodeUtils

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
    loadItems: suspend () -> List<MetaPreview>,
    profile: Profile,
    layoutTarget: LayoutSettingsTarget,
    isFocused: Boolean,
    source: String,
    focusState: FocusStateViewModel,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // render "grid" and "chips" select those screens. Any other value falls through to the board
    // envelope.
    if (render == "grid") {
        GridScreen(
            GridScreenSource.Single(loadItems),
            onOpenDetails,
            onNavigate,
            providerSyncSettings = getProviderSyncSettings(profile),
            layoutTarget = layoutTarget,
            playMode = isFocused,
            focusState = focusState,
        )
    } else if (render == "chips") {
        val item = HubItem(itemId, title, null, false)
        // Chip and page are ignored, so every request gets the whole loadItems result.
        val loadTiles: suspend (String, Int) -> List<MetaPreview> = remember(loadItems) { { _, _ -> loadItems() } }
        DecodeUtils.DiscoverScreen(
            profile,
            onOpenDetails,
            focusState = focusState,
            topBar = HubChipsSource(hubRefKey, title, item, childIds, loadTiles = loadTiles),
            layoutTarget = layoutTarget,
        )
    } else {
        // The envelope key and the commit route are the same "hub_item:<hubRefKey>:<itemId>"
        // string, so focus is saved and restored under one key.
        val envelope = remember(hubRefKey, itemId, childIds) { BoardEnvelope("hub_item:$hubRefKey:$itemId", loadItems) }
        val commit: () -> Unit = remember(hubRefKey, focusState, itemId, childIds) {
            { focusState.commitFocusStateForRoute("hub_item:$hubRefKey:$itemId") }
        }
        ProvidePosterNavCommit(commit) {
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
    val container = (context.applicationContext as SelviViaApplication).container
    // Only saved hubs (positive ids) carry editable layout settings.
    val layoutTarget = if (hub.id > 0) {
        LayoutSettingsTarget(
            LayoutSettingsTarget.Kind.Hub,
            hub.id,
            hub.name,
            hub.detailViewType,
            hub.isShared,
            hub.attributedTo,
        )
    } else {
        null
    }
    if (hub.detailViewType == "grid") {
        val genreScreenRepository = container.genreScreenRepository
        val catalogRepository = container.catalogRepository
        GridScreen(
            GridScreenSource.Sectioned(title) {
                loadHubSections(hub, genreScreenRepository, catalogRepository, context)
            },
            onOpenDetails,
            onNavigate,
            providerSyncSettings = getProviderSyncSettings(profile),
            layoutTarget = layoutTarget,
            playMode = hub.systemKey != "movie_collections",
            focusState = focusState,
        )
    } else if (hub.detailViewType == "chips") {
        val loadChips: suspend () -> List<String> = remember(container, hub) {
            { container.catalogRepository.hubChips(hub) }
        }
        val loadTiles: suspend (String, Int) -> List<MetaPreview> = remember(container, hub, context) {
            { chip, page -> container.catalogRepository.hubChipItems(hub, chip, page, context) }
        }
        DecodeUtils.DiscoverScreen(
            profile,
            onOpenDetails,
            focusState = focusState,
            topBar = HubChipsSource(hub.refKey, title, loadChips = loadChips, loadTiles = loadTiles),
            layoutTarget = layoutTarget,
        )
    } else {
        HubPosterRowsScreen(hub, title, profile, onOpenDetails, focusState, null, layoutTarget)
    }
}
