package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.LocalProfileSettings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The app's Application class is not in this part of the build.
@Config(application = android.app.Application::class)
class GlassPrimitivesTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun glassTierFollowsTheProfileFrostedSetting() {
        val tiers = mutableListOf<GlassTier>()
        rule.setContent {
            CompositionLocalProvider(LocalProfileSettings provides ProfileSettings(useFrostedUi = false)) {
                tiers += rememberGlassTier()
            }
            tiers += rememberGlassTier()
        }
        rule.runOnIdle { assertEquals(listOf(GlassTier.Minimal, GlassTier.Frosted), tiers) }
    }

    @Test
    fun toastShowsAndTimesOut() {
        val controller = GlassToastController()
        rule.setContent { GlassToastHost(controller) }
        rule.runOnUiThread { controller.show("Saved") }
        rule.waitForIdle()
        rule.onNodeWithText("Saved").assertExists()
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
}
