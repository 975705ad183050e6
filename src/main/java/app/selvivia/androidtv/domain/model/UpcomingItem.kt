package app.selvivia.androidtv.domain.model

import app.selvivia.androidtv.domain.stremio.Video

/**
 * A library item paired with its upcoming release date.
 */
data class UpcomingItem(
    val libraryItem: LibraryItem,
    val itemId: String,
    val releaseDate: String,
    val label: String?,
    val backgroundUrl: String?,
    /** Resolved title for [libraryItem], if any. */
    val resolvedName: String? = null,
    /** Episode video this item refers to, if any. */
    val episodeVideo: Video? = null,
)
