/*
 * Builds the callbacks the grid screen hands to its controls: focus routing for the filter row's
 * settings slot, the watched toggle and drawer navigation. Each lambda keeps the plain values it
 * was built with, so a changed railHasFocus needs a rebuilt lambda.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.ui.LibraryActions
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.shell.NavDestination

internal fun GridScreenActions(
    railHasFocus: Boolean,
    railFocusRequested: MutableState<Boolean>,
    gridFocusPending: MutableState<Boolean>,
    gridItems: List<LibraryItem>,
    uiState: GridScreenUiState,
    gridFocusRequested: MutableState<Boolean>,
): () -> Unit =
    {
        if (gridFocusPending.value) {
            // A pending grid request wins: clearing the flag first means the next call takes the
            // other branch.
            gridFocusPending.value = false
            focusGrid(gridItems, uiState, gridFocusRequested)
        } else {
            gridFocusRequested.value = false
            if (railHasFocus) railFocusRequested.value = true
        }
    }

internal fun libraryWatchToggleAction(
    isWatched: Boolean,
    item: LibraryItem?,
    actions: LibraryActions,
    id: String,
    type: String,
    detailsState: MutableState<DetailsUiState>,
): () -> Unit =
    {
        if (isWatched) {
            // A null item counts as having no progress to clear.
            actions.markAsUnwatched(id, item != null && item.hasClearableProgress())
        } else {
            val meta = detailsState.value.meta
            // Without loaded metadata nothing is marked; a missing id or type falls back to the
            // arguments, and a missing name to an empty string.
            if (meta != null) {
                actions.markAsWatched(
                    meta.id ?: id,
                    meta.type ?: type,
                    meta.name ?: "",
                    meta.poster,
                    meta.derivedAge,
                )
            }
        }
    }

internal fun drawerDestinationClickAction(
    destination: NavDestination,
    onClickRoute: (String) -> Unit,
): () -> Unit =
    { onClickRoute(destination.route) }
