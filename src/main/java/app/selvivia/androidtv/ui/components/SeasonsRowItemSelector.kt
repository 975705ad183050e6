/*
 * Maps each board row kind and each card model to a fixed string that lazy lists use as a content
 * type, so only items of the same type reuse each other's compositions. The row mapping is an
 * exhaustive when over BoardRow.
 */
package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.screens.board.BoardRow
import app.selvivia.androidtv.ui.screens.details.CastRowItem

/** Lazy-list content type for each kind of board row. */
internal fun boardRowContentType(row: BoardRow): String = when (row) {
    is BoardRow.ContinueWatching -> "continue_watching"
    is BoardRow.UpcomingEpisodes -> "upcoming_episodes"
    is BoardRow.Catalog -> "catalog_row"
    is BoardRow.Hub -> "hub_row"
    is BoardRow.SavedCollections -> "saved_collections_row"
}

/**
 * Each card function returns one constant, whatever the value passed in.
 */
internal fun continueWatchingContentType(item: LibraryItem): String = "cw_card"

internal fun episodeContentType(video: Video): String = "episode"

internal fun posterContentType(preview: MetaPreview): String = "poster"

internal fun upcomingContentType(item: UpcomingItem): String = "upcoming_card"

internal fun castContentType(item: CastRowItem): String = "cast"
