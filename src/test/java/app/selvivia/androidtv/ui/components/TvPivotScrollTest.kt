/*
 * Checks that ProvideTvPivotOffset makes a LazyRow scroll a newly focused item until its leading
 * edge sits at the pivot offset. Twenty 40 dp focusable boxes in a 300 dp row are more than fit at
 * once. Focusing item 0 and then item 5 forces a scroll, and the test reads item 5's offset from
 * layoutInfo.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvPivotScrollTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun focusedItemScrollsToThePivotOffset() {
        val state = LazyListState()
        val requesters = List(20) { FocusRequester() }
        var pivotPx = 0
        rule.setContent {
            // The pivot is converted with the composition's own density, because
            // LazyListItemInfo.offset is in pixels; this keeps the equality exact.
            pivotPx = with(androidx.compose.ui.platform.LocalDensity.current) { 60.dp.roundToPx() }
            ProvideTvPivotOffset(pivotOffset = 60.dp) {
                LazyRow(state = state, modifier = Modifier.width(300.dp)) {
                    items(20) { i ->
                        Box(Modifier.size(40.dp).focusRequester(requesters[i]).focusable())
                    }
                }
            }
        }
        // Each request runs in its own idle pass, so the row settles on item 0 before focus moves
        // to item 5.
        rule.runOnIdle { requesters[0].requestFocus() }
        rule.runOnIdle { requesters[5].requestFocus() }
        rule.waitForIdle()
        // The focused item's leading edge lands on the pivot, not at the nearest visible spot.
        val item = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == 5 }
            ?: error(state.layoutInfo.visibleItemsInfo.map { it.index to it.offset }.toString())
        // An offset other than pivotPx means the row stopped elsewhere, for example at the first
        // spot where item 5 is fully visible.
        assertEquals(pivotPx, item.offset)
    }
}
