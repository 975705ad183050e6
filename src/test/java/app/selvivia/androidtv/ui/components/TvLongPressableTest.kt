/*
 * Checks that tvLongPressable splits the centre key into a click for a short press and a long
 * press for a held one. A focusable Box carries the modifier and counts each callback in fields.
 * Each test focuses the Box through setUp, sends key events, then compares clicks to longPresses
 * as a pair.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class, ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class TvLongPressableTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A fresh test-class instance per test starts both counters at zero.
     */
    private var clicks = 0
    private var longPresses = 0

    private fun setUp() {
        val requester = FocusRequester()
        rule.setContent {
            Box(
                Modifier.size(40.dp).testTag("item")
                    .tvLongPressable(onLongPress = { longPresses++ }, onClick = { clicks++ })
                    .focusRequester(requester).focusable()
            )
        }
        // Focus is requested once composition is idle; key input goes to the focused node, so
        // without this the events would reach nothing.
        rule.runOnIdle { requester.requestFocus() }
    }

    @Test
    fun quickSelectClicks() {
        setUp()
        rule.onNodeWithTag("item").performKeyInput { keyDown(Key.DirectionCenter); keyUp(Key.DirectionCenter) }
        rule.runOnIdle { assertEquals(1 to 0, clicks to longPresses) }
    }

    @Test
    fun heldSelectLongPressesAndSwallowsTheClick() {
        setUp()
        // With autoAdvance off, the test clock moves only through advanceTimeBy, so the hold lasts
        // exactly 600 ms whatever the real run takes.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithTag("item").performKeyInput { keyDown(Key.DirectionCenter) }
        rule.mainClock.advanceTimeBy(600)
        // The release after the hold must not add a click as well; the expected pair is 0 to 1.
        rule.onNodeWithTag("item").performKeyInput { keyUp(Key.DirectionCenter) }
        // The extra 100 ms lets callbacks that are pending after key up fire before the counts are
        // read.
        rule.mainClock.advanceTimeBy(100)
        assertEquals(0 to 1, clicks to longPresses)
    }
}
