/*
 * Tests the shared glass UI pieces under Robolectric. They cover the frosted-or-minimal tier taken
 * from profile settings, a toast that times out, the dialog, drawer, toggle, confirm-card and
 * slider callbacks. Each test renders one component, acts through clicks, key presses or state
 * changes, and then asserts on recorded callback values inside runOnIdle.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.LocalProfileSettings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The opt-in covers performKeyInput and pressKey, which the drawer and slider tests use.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class GlassPrimitivesTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun glassTierFollowsTheProfileFrostedSetting() {
        val tiers = mutableListOf<GlassTier>()
        // The provider's content composes first. So the list gets the tier for useFrostedUi =
        // false, then the tier under the default settings.
        rule.setContent {
            CompositionLocalProvider(LocalProfileSettings provides ProfileSettings(useFrostedUi = false)) {
                tiers += rememberGlassTier()
            }
            tiers += rememberGlassTier()
        }
        // Minimal matches the frosted setting turned off. Frosted is expected where no
        // ProfileSettings is provided.
        rule.runOnIdle { assertEquals(listOf(GlassTier.Minimal, GlassTier.Frosted), tiers) }
    }

    @Test
    fun toastShowsAndTimesOut() {
        val controller = GlassToastController()
        rule.setContent { GlassToastHost(controller) }
        // show is called on the UI thread, as the host reads the controller from composition.
        rule.runOnUiThread { controller.show("Saved") }
        rule.waitForIdle()
        rule.onNodeWithText("Saved").assertExists()
        // Moves the virtual clock 2600 ms forward. The test expects the toast to be gone by then.
        rule.mainClock.advanceTimeBy(2600)
        rule.onNodeWithText("Saved").assertDoesNotExist()
    }

    @Test
    fun errorDialogButtonsCallBack() {
        var retries = 0
        var dismissals = 0
        rule.setContent {
            ErrorDialog(message = "Boom", detail = null, onPrimaryAction = { retries++ }, onSecondaryAction = { dismissals++ })
        }
        rule.onNodeWithText("Boom").assertExists()
        rule.onNodeWithText("Retry").performClick()
        rule.onNodeWithText("Dismiss").performClick()
        rule.runOnIdle { assertEquals(1 to 1, retries to dismissals) }
    }

    @Test
    fun drawerBackGoesUpALevelBeforeClosing() {
        var backs = 0
        var dismissals = 0
        // Held in compose state so that, after the first Back, onBack becomes null and the drawer
        // recomposes. The second Back then reaches onDismiss, which gives one back and one
        // dismissal.
        var nested by mutableStateOf(true)
        rule.setContent {
            GlassDrawer(
                onDismiss = { dismissals++ },
                title = "Options",
                onBack = if (nested) ({ backs++; nested = false }) else null,
            ) { Text("Row") }
        }
        rule.onRoot().performKeyInput { pressKey(Key.Back) }
        rule.onRoot().performKeyInput { pressKey(Key.Back) }
        rule.runOnIdle { assertEquals(1 to 1, backs to dismissals) }
    }

    @Test
    fun toggleRowReportsTheFlippedValue() {
        val toggles = mutableListOf<Boolean>()
        // Starts checked, so a click should report the flipped value false exactly once.
        rule.setContent { GlassToggleRow(label = "Autoplay", checked = true, onToggle = { toggles += it }) }
        rule.onNodeWithText("Autoplay").performClick()
        rule.runOnIdle { assertEquals(listOf(false), toggles) }
    }

    @Test
    fun confirmCardShowsOnlyWhileVisibleAndCallsBack() {
        val calls = mutableListOf<String>()
        // visible is compose state, so setting it later recomposes the card in place.
        var visible by mutableStateOf(false)
        rule.setContent {
            GlassConfirmCard(visible, "Remove?", "Gone for good", "Remove", "Cancel", { calls += "confirm" }, { calls += "cancel" })
        }
        rule.onNodeWithText("Remove?").assertDoesNotExist()
        visible = true
        // Text matching is exact, so "Remove" hits the button and not the "Remove?" title.
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.runOnIdle { assertEquals(listOf("confirm", "cancel"), calls) }
    }

    @Test
    fun sliderRowStepsInsideItsRange() {
        val changes = mutableListOf<Int>()
        val focus = androidx.compose.ui.focus.FocusRequester()
        // The row starts at 9 within 0..10. Its focus requester lets the arrow keys reach the row.
        rule.setContent { GlassSliderRow("Size", 9, { changes += it }, 0..10, focusRequester = focus) }
        rule.runOnIdle { focus.requestFocus() }
        repeat(2) { rule.onRoot().performKeyInput { pressKey(Key.DirectionRight) } }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        // Two Right presses report only 10, as the second would pass the top of the range. The
        // Left press then reports 9.
        rule.runOnIdle { assertEquals(listOf(10, 9), changes) }
    }
}
