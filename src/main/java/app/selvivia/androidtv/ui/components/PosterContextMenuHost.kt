package app.selvivia.androidtv.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.LocalHiddenActions
import app.selvivia.androidtv.ui.LocalLibraryActions
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalPosterContextNavActions

/**
 * Context menu of a long-pressed poster ([preview]; null keeps it closed): view details, mark
 * watched or unwatched, hide. The actions go through the locals SelviViaApp provides.
 * [providerSyncSettings] is the caller's provider-list setting; the list targets of
 * ItemContextDrawer are not offered here.
 */
@Composable
fun PosterContextMenuHost(
    preview: MetaPreview?,
    onDismiss: () -> Unit,
    @Suppress("UNUSED_PARAMETER") providerSyncSettings: ProviderSyncSettings? = null,
) {
    val nav = LocalPosterContextNavActions.current
    val library = LocalLibraryActions.current
    val hidden = LocalHiddenActions.current
    val libraryItem = preview?.id?.let { LocalLibraryItems.current[it] }
    val id = preview?.id
    val type = preview?.type
    val actions = if (id == null || type == null) {
        emptyList()
    } else {
        listOfNotNull(
            DrawerAction(stringResource(R.string.context_menu_view_details), Icons.Default.Info) {
                nav.openDetails(type, id, preview)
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
                hidden.hide(id)
            },
        )
    }
    ContextMenu(preview != null, actions, onDismiss, title = preview?.name)
}
