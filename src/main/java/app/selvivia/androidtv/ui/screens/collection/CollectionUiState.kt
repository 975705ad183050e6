/*
 * Holds what the collection screen shows: loading and sign-in status, the fetched collections and
 * the focused poster.
 */
package app.selvivia.androidtv.ui.screens.collection

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.network.CollectionData

/**
 * The collection fields copy the first fetched collection, and isSaved tells whether its
 * collectionTmdbId is in the saved list.
 */
data class CollectionUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val notAuthenticated: Boolean = false,
    val collections: List<CollectionData> = emptyList(),
    val focusedItem: MetaPreview? = null,
    val isSaved: Boolean = false,
    val collectionTmdbId: Int? = null,
    val collectionName: String? = null,
    val collectionPoster: String? = null,
    val collectionBackdrop: String? = null,
    val collectionOverview: String? = null,
)
