/*
 * Holds one immutable snapshot of the search screen: startup status and error, query text, result
 * rows, focused item, completed and total counts, mode and a pending focus target, with defaults
 * describing a screen still initializing.
 */
package app.selvivia.androidtv.ui.screens.search

import app.selvivia.androidtv.domain.AddOnError
import app.selvivia.androidtv.domain.stremio.MetaPreview

data class SearchUiState(
  val isInitializing: Boolean = true,
  val initError: AddOnError? = null,
  val query: String = "",
  val isSearching: Boolean = false,
  val rows: List<SearchRowState> = emptyList(),
  val focusedItem: MetaPreview? = null,
  val hasSearched: Boolean = false,
  val searchCompleted: Int = 0,
  val searchTotal: Int = 0,
  val mode: SearchMode = SearchMode.LANDING,
  val pendingFocus: SearchFocusTarget = SearchFocusTarget.NONE,
)
