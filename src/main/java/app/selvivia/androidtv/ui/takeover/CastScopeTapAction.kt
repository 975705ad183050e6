/*
 * Handles activation of the scope at index. If that scope is already selected, it launches
 * focusCard to focus the first card (index 0) in the grid. Otherwise it passes season, which may
 * be null, to onSelectScope, and moves no focus.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CastScopeTapAction(
    private val index: Int,
    private val selectedScopeIndex: Int,
    private val scope: CoroutineScope,
    private val onSelectScope: (Int?) -> Unit,
    private val season: Int?,
    private val cards: List<CastMemberDto>,
    private val gridState: LazyGridState,
    private val tabDelegate: MutableState<CreditsTab>,
    private val tabRequesters: List<FocusRequester>,
    private val cardRequesters: List<FocusRequester>,
) : () -> Unit {
    override fun invoke() {
        // index and selectedScopeIndex are captured at construction, so a fresh instance is needed
        // after the selection changes.
        if (index == selectedScopeIndex) {
            scope.launch {
                focusCard(
                    members = cards,
                    gridState = gridState,
                    tabDelegate = tabDelegate,
                    tabRequesters = tabRequesters,
                    requesters = cardRequesters,
                    index = 0,
                )
            }
        } else {
            onSelectScope(season)
        }
    }
}
