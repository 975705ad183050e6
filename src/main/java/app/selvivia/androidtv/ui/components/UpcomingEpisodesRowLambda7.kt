/*
 * Supplies a TV pivot offset to the episode row. It converts the stored pivotOffset to dp and
 * builds the LazyRow wrapper from the remaining values. It then invokes that wrapper inside the
 * ProvideTvPivotOffset block.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

internal class UpcomingEpisodesRowLambda7(
    private val pivotOffset: Float,
    private val spacing: Float,
    private val startPadding: Float,
    private val endPadding: Float,
    private val listState: LazyListState,
    private val items: List<*>,
    private val focusRequesters: List<FocusRequester>,
    private val rowHasFocus: MutableState<Boolean>,
    private val itemContent: (Any?, Any?) -> Unit,
    private val episodeList: List<*>,
    private val selectedIndex: MutableState<Int?>,
    private val focusedIndex: MutableIntState,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // pivotOffset is used only here; every other field is passed unchanged to the wrapper that
        // builds the LazyRow.
        val upcomingEpisodesRowLambda12: (Composer, Int) -> Unit =
            UpcomingEpisodesRowLambda12(
                spacing, startPadding, endPadding, listState, items, focusRequesters,
                rowHasFocus, itemContent, episodeList, selectedIndex, focusedIndex,
            )

        // Calls the wrapper with the current composer and a changed value of 0.
        ProvideTvPivotOffset(pivotOffset.dp) { upcomingEpisodesRowLambda12(currentComposer, 0) }
    }
}
