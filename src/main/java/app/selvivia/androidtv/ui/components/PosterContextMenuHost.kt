package app.selvivia.androidtv.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.buddytaste.RecommendationVerdict
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.LocalHiddenActions
import app.selvivia.androidtv.ui.LocalLibraryActions
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalPosterContextNavActions
import app.selvivia.androidtv.ui.LocalRecommendationVerdictActions
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LocalWatchlists

/**
 * Context menu of a long-pressed poster ([preview]; null keeps it closed): view details, add to a
 * list (the drawer's list picker, with the list targets [providerSyncSettings] syncs) or remove
 * from the list holding it, mark watched or unwatched, hide after a confirmation, and on a
 * recommendation feed ([isRecommendation]) the good/bad verdicts. The actions go through the
 * locals SelviViaApp provides.
 */
@Composable
fun PosterContextMenuHost(
    preview: MetaPreview?,
    onDismiss: () -> Unit,
    providerSyncSettings: ProviderSyncSettings? = null,
    isRecommendation: Boolean = false,
) {
    val nav = LocalPosterContextNavActions.current
    val library = LocalLibraryActions.current
    val hidden = LocalHiddenActions.current
    val watchlistActions = LocalWatchlistActions.current
    val verdicts = LocalRecommendationVerdictActions.current
    val libraryItem = preview?.id?.let { LocalLibraryItems.current[it] }
    val holdingList = libraryItem?.watchlistId?.let { listId -> LocalWatchlists.current.firstOrNull { it.id == listId } }
    // The hide confirmation outlives the menu, which is dismissed before an action runs.
    var confirmHideId by remember { mutableStateOf<String?>(null) }
    val id = preview?.id
    val type = preview?.type
    val actions = if (id == null || type == null) {
        emptyList()
    } else {
        listOfNotNull(
            DrawerAction(stringResource(R.string.context_menu_view_details), Icons.Default.Info) {
                nav.openDetails(type, id, preview)
            },
            if (holdingList != null) {
                DrawerAction(stringResource(R.string.details_remove_from_watchlist, holdingList.name), null) {
                    watchlistActions.removeFromWatchlist(id)
                }
            } else {
                DrawerAction(stringResource(R.string.details_add_to_watchlist), Icons.Default.PlaylistAdd, opensListPicker = true) {}
            },
            if (libraryItem?.watched == true) {
                DrawerAction(stringResource(R.string.details_mark_unwatched), Icons.Default.VisibilityOff) {
                    library.markAsUnwatched(id, false)
                }
            } else {
                DrawerAction(stringResource(R.string.details_mark_watched), Icons.Default.Visibility) {
                    library.markAsWatched(id, type, preview.name.orEmpty(), preview.poster, preview.derivedAge)
                }
            },
            DrawerAction(stringResource(R.string.context_menu_hide), Icons.Default.VisibilityOff) {
                if (id.isNotBlank()) confirmHideId = id
            },
            if (isRecommendation) {
                DrawerAction(stringResource(R.string.context_menu_recommend_good), Icons.Default.ThumbUp) {
                    verdicts.set(id, RecommendationVerdict.GOOD)
                }
            } else null,
            if (isRecommendation) {
                DrawerAction(stringResource(R.string.context_menu_recommend_bad), Icons.Default.ThumbDown) {
                    verdicts.set(id, RecommendationVerdict.BAD)
                }
            } else null,
        )
    }
    ItemContextDrawer(
        visible = preview != null,
        onDismiss = onDismiss,
        actions = actions,
        title = preview?.name,
        listItem = if (id != null) ListPickerItem(id, type, preview.name, preview.poster, preview.derivedAge) else null,
        providerSyncSettings = providerSyncSettings ?: ProviderSyncSettings(null, null, null),
    )
    confirmHideId?.let { hideId ->
        HideTitleConfirmationDialog(
            onConfirm = {
                confirmHideId = null
                hidden.hide(hideId)
            },
            onDismiss = { confirmHideId = null },
        )
    }
}
