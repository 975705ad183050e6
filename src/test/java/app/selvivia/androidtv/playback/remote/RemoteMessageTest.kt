/*
 * Round-trips RemoteMessage through kotlinx.serialization with one shared Json setup. Phone
 * commands decode from single-line JSON objects whose "t" field names the message, and TV messages
 * encode with that field at the start. Decoding goes through RemoteMessage.serializer(), so the
 * "t" value alone selects the subtype.
 */
package app.selvivia.androidtv.playback.remote

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The LAN remote's line protocol: commands from the phone decode, TV messages encode under "t". */
class RemoteMessageTest {
    /**
     * Unknown keys are skipped, so extra fields from the phone do not fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private fun decode(line: String) = json.decodeFromString(RemoteMessage.serializer(), line)
    private fun encode(msg: RemoteMessage) = json.encodeToString(RemoteMessage.serializer(), msg)

    @Test
    fun phoneCommandsDecode() {
        assertEquals(RemoteMessage.Play, decode("""{"t":"play"}"""))
        // The position arrives as a plain JSON number of milliseconds.
        assertEquals(RemoteMessage.Seek(123000), decode("""{"t":"seek","positionMs":123000}"""))
        assertEquals(RemoteMessage.PickAudio(0, 1), decode("""{"t":"pickAudio","groupIndex":0,"trackIndexInGroup":1}"""))
        // A missing id turns subtitles off.
        assertEquals(RemoteMessage.PickSubtitle(null), decode("""{"t":"pickSubtitle"}"""))
        assertEquals(RemoteMessage.PickSubtitle("2:0:en"), decode("""{"t":"pickSubtitle","id":"2:0:en"}"""))
    }

    @Test
    fun tvMessagesEncode() {
        // Only the name is passed, yet the output is expected to carry protocolVersion 1 and the
        // app version.
        val hello = encode(RemoteMessage.Hello("Living room"))
        // The encoded text is the assertion message, so a failure shows the whole JSON.
        assertTrue(hello, hello.startsWith("""{"t":"hello""""))
        assertTrue(hello, hello.contains(""""protocolVersion":1""") && hello.contains(""""appVersion":"0.9.6-beta""""))
        // Fields at their default are left out of a tick.
        assertEquals("""{"t":"tick","positionMs":5}""", encode(RemoteMessage.Tick(positionMs = 5)))
        // Encoded and then decoded again: the result must equal a freshly built value, nested
        // track list included.
        val state = encode(RemoteMessage.State(RemotePlayback(title = "Film", audioTracks = listOf(
            app.selvivia.androidtv.ui.player.AudioTrackInfo(1, 0, "English")))))
        assertEquals(RemoteMessage.State(RemotePlayback(title = "Film", audioTracks = listOf(
            app.selvivia.androidtv.ui.player.AudioTrackInfo(1, 0, "English")))), decode(state))
    }
}
