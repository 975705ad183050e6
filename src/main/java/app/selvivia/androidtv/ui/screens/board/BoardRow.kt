/*
 * Lists the kinds of row a board can show, each with a rowId. The two fixed rows use constant ids.
 * The catalog-backed rows carry a catalogIndex and take their id from their state's rowKey.
 */
package app.selvivia.androidtv.ui.screens.board

sealed class BoardRow {
    abstract val rowId: String

    data object ContinueWatching : BoardRow() {
        override val rowId: String = "continue_watching"
    }

    data object UpcomingEpisodes : BoardRow() {
        override val rowId: String = "upcoming_episodes"
    }

    data class Hub(val catalogIndex: Int, val state: BoardRowState) : BoardRow() {
        /**
         * Because rowId is a getter, a copy with new state reports the new rowKey.
         */
        override val rowId: String get() = state.rowKey
    }

    data class Catalog(val catalogIndex: Int, val state: BoardRowState) : BoardRow() {
        override val rowId: String get() = state.rowKey
    }

    data class SavedCollections(val catalogIndex: Int, val state: BoardRowState) : BoardRow() {
        override val rowId: String get() = state.rowKey
    }
}
