/*
 * Robolectric tests of the player's subtitle and audio takeovers. The first gives
 * SubtitleTakeoverContent two addon subtitles with English selected, clicks the German row, and
 * checks that the track is reported and the menu dismissed. The second drives AudioTakeoverContent
 * with D-pad keys and checks that focus returns from the settings pane to its rail entry. The
 * callback bundles are built from fixed values and no-op lambdas, so only the track and dismiss
 * callbacks record anything.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.ui.player.AudioSettingsCallbacks
import app.selvivia.androidtv.ui.player.AudioTrackInfo
import app.selvivia.androidtv.ui.player.SubtitleSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SubtitleTakeoverContentTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Fixed values and seven no-op lambdas; no test here checks any of them.
     */
    private val style = SubtitleStyleCallbacks("white", "none", false, 100, 5, 100, {}, {}, {}, {}, {}, {}, {})
    private val settings = SubtitleSettingsCallbacks("en", "none", true, false, {}, {}, {}, {})

    @Test
    fun pickingAnAddonTrackSelectsItAndCloses() {
        // The language is given as the code "de", but the row is found below by the text "German",
        // so the test expects the code to be shown as a language name.
        val english = Subtitle(id = "ext-en", url = "http://127.0.0.1/en.srt", lang = "en", addonName = "Subs")
        val german = Subtitle(id = "ext-de", url = "http://127.0.0.1/de.srt", lang = "de", addonName = "Subs")
        var picked: Subtitle? = null
        // Set by onDismiss, so the test can tell that a pick also closes the menu.
        var dismissed = false
        rule.setContent {
            SubtitleTakeoverContent(
                logo = null,
                title = "Night Train",
                embedded = emptyList(),
                external = listOf(english, german),
                selectedTrack = english,
                styleCallbacks = style,
                settingsCallbacks = settings,
                onTrackClick = { picked = it },
                onDismiss = { dismissed = true },
            )
        }
        // The rail opens on the source of the selected track, so the addon tracks are listed.
        rule.onNodeWithText("German", substring = true).performClick()
        assertEquals(german, picked)
        // A track click both reports the pick and dismisses the takeover.
        assertEquals(true, dismissed)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun leftFromTheAudioSettingsPaneReturnsToTheSettingsFacet() {
        rule.setContent {
            AudioTakeoverContent(
                logo = null,
                title = "Night Train",
                tracks = listOf(AudioTrackInfo(0, 0, "English", isSelected = true)),
                onTrackClick = {},
                callbacks = AudioSettingsCallbacks("en", "none", {}, {}),
            )
        }
        // The menu opens on Tracks: Down to Settings, Right into its pane, Left back to the rail.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        // After Left, focus is on the Settings rail entry rather than on Tracks, where the menu
        // opened.
        rule.onNodeWithText("Settings").assertIsFocused()
        // The settings pane stays shown after focus leaves it, so Left moved only the focus and
        // not the chosen facet.
        rule.onNodeWithText("Preferred language").assertExists()
    }
}
