/*
 * Each subtype models one library board row with its contents; rowId keys the row, fixed for the
 * four built-in rows and built from the watchlist id otherwise.
 */
package app.selvivia.androidtv.ui.screens.library

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.model.Watchlist

sealed class LibraryBoardRow {
    abstract val rowId: String
    data class Movies(val items: List<LibraryItem>) : LibraryBoardRow() { override val rowId = "movies" }
    data class Series(val items: List<LibraryItem>) : LibraryBoardRow() { override val rowId = "series" }
    data class Collections(val collections: List<SavedCollection>) : LibraryBoardRow() { override val rowId = "collections" }
    data class WatchHistory(val items: List<LibraryItem>) : LibraryBoardRow() { override val rowId = "watch_history" }
    data class WatchlistRow(val watchlist: Watchlist, val items: List<LibraryItem>) : LibraryBoardRow() {
        /**
         * A watchlist with id 7 gives "watchlist_7", so watchlist rows differ only when their ids
         * do.
         */
        override val rowId = "watchlist_${watchlist.id}"
    }
}
