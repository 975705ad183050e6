/*
 * Lays out the episode items in a full-width horizontal lazy list driven by the shared list state.
 * The caller's spacing and paddings are converted to dp. The item-building block is remembered, so
 * it is rebuilt only when one of its keyed inputs changes. That block is then handed to LazyRow as
 * its content.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

internal class UpcomingEpisodesRowLambda12(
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
        // A spacing of 8 gives 8.dp gaps between neighbouring items.
        val arrangement: Arrangement.Horizontal = Arrangement.spacedBy(spacing.dp)
        // Adds a fixed 20 to the start padding, so a startPadding of 16 gives 36.dp at the start,
        // alongside 4.dp top and 12.dp bottom.
        val paddingValues: PaddingValues = PaddingValues(start = (startPadding + 20).dp, top = 4.dp, end = endPadding.dp, bottom = 12.dp)
        val modifier: Modifier = Modifier.fillMaxWidth(1.0f)
        // focusedIndex is not among the remember keys, so passing a different focusedIndex object
        // on its own keeps the earlier block.
        val upcomingEpisodesRowLambda9: LazyListScope.() -> Unit =
            remember(items, focusRequesters, rowHasFocus, itemContent, episodeList, selectedIndex) {
                UpcomingEpisodesRowLambda9(
                    items, focusRequesters, rowHasFocus, itemContent, episodeList, selectedIndex, focusedIndex)
            }
        LazyRow(
            modifier = modifier,
            state = listState,
            contentPadding = paddingValues,
            horizontalArrangement = arrangement,
            content = upcomingEpisodesRowLambda9,
        )
    }
}
