/*
 * Robolectric test of StreamsTakeoverContent with two addon groups. The current stream belongs to
 * the second addon, and the first addon holds one URL stream and one stream with only an infoHash.
 * The test checks which rows are listed, where entry focus lands, and that D-pad Up then Centre
 * reports the other stream together with its addon URL through onStreamSelected.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Stream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player's streams menu lists every addon's playable streams, marks the current one, and a pick hands on another. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StreamsTakeoverTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun listsStreamsAndPickingAnotherHandsItOn() {
        // Both of these streams carry a URL; only the torrent stream below lacks one.
        val other = Stream(url = "http://127.0.0.1/a-1080.mp4", name = "Alpha 1080p")
        val current = Stream(url = "http://127.0.0.1/b-720.mp4", name = "Beta 720p")
        // Group order matches addonUrls, Alpha before Beta. Each group gives the addon URL, then
        // its name, then its streams.
        val groups = listOf(
            AddonStreamGroup("https://a.example", "Alpha", listOf(other, Stream(infoHash = "abc", name = "Alpha torrent"))),
            AddonStreamGroup("https://b.example", "Beta", listOf(current)),
        )
        // Holds the stream and addon URL handed to onStreamSelected, and stays null unless a row
        // is picked.
        var picked: Pair<Stream, String>? = null
        rule.setContent {
            StreamsTakeoverContent(
                logoUrl = null, title = "Film", subtitle = null, streamGroups = groups,
                addonUrls = listOf("https://a.example", "https://b.example"),
                addonNameByUrl = mapOf("https://a.example" to "Alpha", "https://b.example" to "Beta"),
                loading = false, currentStream = current, currentAddonUrl = "https://b.example",
                currentLabel = "Playing now", entryFocus = TakeoverEntryFocus(),
                onStreamSelected = { s, url -> picked = s to url },
                preferredAddonUrl = null, onRefresh = null,
            )
        }
        // Torrent-only streams have nothing to play and are not listed.
        assertEquals(0, rule.onAllNodesWithText("Alpha torrent").fetchSemanticsNodes().size)
        // currentLabel is the text given for the current stream, so its presence means current was
        // matched within the Beta group.
        rule.onNodeWithText("Playing now").assertExists()
        // Entry focus is on the current stream's row; the row above it is the other addon's stream.
        rule.onNodeWithText("Beta 720p").assertIsFocused()
        // Since the torrent row is not listed, one Up press from "Beta 720p" reaches "Alpha
        // 1080p", and Centre picks it.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionUp); pressKey(Key.DirectionCenter) }
        // The pick carries the URL of the group the stream came from, not the URL of the addon
        // that is currently playing.
        assertEquals(other to "https://a.example", picked)
    }
}
