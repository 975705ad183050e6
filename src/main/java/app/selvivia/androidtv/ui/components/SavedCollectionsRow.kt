/*
 * Wraps each saved collection in a MetaPreview and lays the previews out as poster cards in a
 * FocusRow, which owns item keys, scrolling and click dispatch. Each PosterCard reports focus
 * first to the row, through onFocused, and then to the caller with the collection and its index.
 * Only the card at activeIndex gets contentFocusRequester as its secondary requester, so the
 * caller can send focus back into the row at that card. The previews are rebuilt only when the
 * collections list changes.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * A row of the profile's saved movie collections as poster cards, written at source level from
 * its restart lambda (SavedCollectionsRowUpdate) and its board caller. The caller orders
 * [collections]; a card's id is the collection's TMDB id.
 */
@Composable
fun SavedCollectionsRow(
    collections: List<SavedCollection>,
    rowTitle: String?,
    rowId: String,
    isFocused: Boolean = false,
    activeIndex: Int = 0,
    contentFocusRequester: FocusRequester? = null,
    backScrollsToRowStart: Boolean = false,
    onItemFocused: (SavedCollection, Int) -> Unit,
    onOpenCollection: (SavedCollection) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the list, so recomposing with an equal list reuses the previews instead of building
    // new MetaPreview objects for every card.
    val previews = remember(collections) {
        // The map is keyed by the SavedCollection itself, and getValue below looks up the items
        // FocusRow hands back, so those items must come from this same list.
        collections.associateWith { c ->
            MetaPreview(
                id = c.collectionTmdbId.toString(),
                type = "collection",
                name = c.name,
                poster = c.poster,
                background = c.backdrop,
                description = c.overview,
            )
        }
    }
    // Each key starts with rowId, so one collection can appear in two rows without a key clash, as
    // long as the rows have different ids.
    FocusRow(
        items = collections,
        key = { "$rowId:${it.collectionTmdbId}" },
        modifier = modifier,
        title = rowTitle,
        isFocused = isFocused,
        contentFocusRequester = contentFocusRequester,
        activeIndex = activeIndex,
        onItemClick = onOpenCollection,
        backScrollsToRowStart = backScrollsToRowStart,
    ) { item, index, requester, onFocused ->
        PosterCard(
            preview = previews.getValue(item),
            onFocused = {
                onFocused()
                onItemFocused(item, index)
            },
            focusRequester = requester,
            secondaryFocusRequester = if (index == activeIndex) contentFocusRequester else null,
        )
    }
}
