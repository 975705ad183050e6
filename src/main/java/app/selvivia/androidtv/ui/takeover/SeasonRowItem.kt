/*
 * Draws one row of a season scope list from an index. Index 0 is the all-seasons scope, and index
 * n maps to seasonScopes[n - 1]. For each row it works out an episode count and a label, and marks
 * the row at effectiveScopeIndex as the lead. It then passes edge flags and that row's focus
 * requester to SeasonRow. A click builds seasonPickAction, which receives the grid state and the
 * episode, chip and episode-list requesters. A long click uses the shared seasonNoOpAction.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.util.airedEpisodeCount

import kotlinx.coroutines.CoroutineScope

/** One row of the cast takeover's season scope list; row 0 is "All seasons". */
internal class SeasonRowItem(
    private val seasonScopes: List<Int>,
    private val allSeasonsCount: Int,
    private val effectiveScopeIndex: Int,
    private val scopeRequesters: List<FocusRequester>,
    private val scopeCount: Int,
    private val scope: CoroutineScope,
    private val releases: List<CreditCard>,
    private val gridState: LazyGridState,
    private val requesters: List<FocusRequester>,
    private val onScopeChange: (Int) -> Unit,
    private val allEpisodes: List<File>,
    private val epRequester: MutableState<FocusRequester?>,
    private val chipRequesters: List<FocusRequester>
) {
    /**
     * The index is used directly on scopeRequesters, and as index - 1 on seasonScopes for every
     * row after row 0.
     */
    @Composable
    operator fun invoke(index: Int) {
        // Row 0 stands for all seasons, the rest map onto seasonScopes.
        val scopeSeason = if (index == 0) null else seasonScopes[index - 1]
        // A season row counts its episodes with airedEpisodeCount over allEpisodes. Row 0 uses the
        // precomputed allSeasonsCount instead.
        val realEpisodes = when {
            scopeSeason != null -> airedEpisodeCount(scopeSeason, allEpisodes)
            else -> allSeasonsCount
        }
        val label = when {
            scopeSeason != null -> seasonLabel(scopeSeason)
            else -> stringResource(R.string.details_credits_all_seasons)
        }
        // Being the lead, not isSelected, is what marks the current scope. isSelected is always
        // false here.
        val isLead = index == effectiveScopeIndex
        // Only a positive episode count gets a subtitle.
        val subtitle = if (realEpisodes > 0) {
            // realEpisodes is passed twice: once to pick the plural form and once as the format
            // argument. A count of 3 fills the "3" in the chosen form.
            pluralStringResource(R.plurals.details_pane_episode_count, realEpisodes, realEpisodes)
        } else {
            null
        }
        // The first row is index 0 and the last is scopeCount - 1. With scopeCount 4, only index 3
        // gets isLastRow.
        SeasonRow(
            label = label,
            isLead = isLead,
            isSelected = false,
            subtitle = subtitle,
            focusRequester = scopeRequesters[index],
            isFirstRow = index == 0,
            isLastRow = index == scopeCount - 1,
            onClick = remember(
                index, effectiveScopeIndex, scope, releases, gridState, requesters,
                onScopeChange, scopeSeason,
            ) {
                // epRequester and chipRequesters are not keys of this remember, so a change to
                // them alone does not rebuild the action.
                seasonPickAction(
                    index = index,
                    effectiveScopeIndex = effectiveScopeIndex,
                    scope = scope,
                    onScopeChange = onScopeChange,
                    scopeSeason = scopeSeason,
                    pickerSeasonEpisodes = releases,
                    gridState = gridState,
                    epRequester = epRequester,
                    chipRequester = chipRequesters,
                    episodeRequesters = requesters,
                )
            },
            onLongClick = remember { seasonNoOpAction },
        )
    }
}
