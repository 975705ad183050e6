/*
 * Composes a HubRow with two items and checks its two callbacks: focusing a tile reports that item
 * with its position, and the centre key opens the item. The callbacks write into local vars. The
 * test polls those vars with waitUntil, because focus and key handling settle asynchronously in
 * the composition.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import app.selvivia.androidtv.domain.model.HubItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A board hub row: its tiles are HubCards; a focused tile reports its index, Select opens it. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HubRowTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun focusedHubTileReportsItsIndexAndSelectOpensIt() {
        val items = listOf(HubItem("drama", "Drama"), HubItem("comedy", "Comedy"))
        // Holds slug to index, so "comedy" to 1 means the second entry of items in list order.
        var focused: Pair<String, Int>? = null
        var opened: HubItem? = null
        rule.setContent {
            HubRow(
                name = "Genres",
                sourceId = "genres",
                items = items,
                onItemClick = { opened = it },
                onItemFocused = { item, index -> focused = item.slug to index },
            )
        }
        // The tile is found as a focusable node that contains the "Comedy" text, so the match does
        // not depend on the card's inner layout; [0] takes the first match.
        val tile = rule.onAllNodes(isFocusable() and hasAnyDescendant(hasText("Comedy")))[0]
        tile.requestFocus()
        rule.waitUntil(15_000) { focused != null }
        // The index reported is the tile's position in items: Comedy is second, so 1.
        assertEquals("comedy" to 1, focused)
        // The centre key goes to the tile that now holds focus, which must call onItemClick with
        // its own item.
        tile.performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(15_000) { opened != null }
        assertEquals("comedy", opened?.slug)
    }
}
