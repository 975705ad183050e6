// A stand-in for YouTube's player API as the app's trailer extraction uses it: InnerTube
// POST /youtubei/v1/player, the watch page the visitor data is read from, and the
// /videoplayback media it points at. Served on the backend stand-in's port. Test scope only.
package app.selvivia.androidtv.stubs

import kotlinx.serialization.json.JsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

object YouTubeStandIn {
    private const val VIDEO_BYTES = 512 * 1024
    private const val AUDIO_BYTES = 64 * 1024

    fun answer(req: RecordedRequest, base: String): MockResponse = when (req.segments) {
        listOf("youtubei", "v1", "player") -> player((req.jsonBody["videoId"] as? JsonPrimitive)?.content, base)
        listOf("watch") -> MockResponse().setHeader("Content-Type", "text/html").setBody(
            "<html><script>ytcfg.set({\"VISITOR_DATA\":\"Cg1zdGFuZGluLSR7${req.query("v").orEmpty().length}\"});</script></html>")
        listOf("videoplayback") -> {
            val size = req.query("clen")?.toIntOrNull() ?: fail(400, "clen is required")
            // The body is seeded random bytes of the clen size, not encoded media as real
            // videoplayback URLs serve, so only byte counts and ranges can be checked against it.
            bytesAnswer(req, fillerBytes("${req.query("v")}${req.query("itag")}", size), req.query("mime") ?: "video/mp4")
        }
        else -> fail(404, "Not found")
    }

    private fun player(videoId: String?, base: String): MockResponse {
        val t = StandInData.titles.find { it.trailer == videoId }
            ?: return jsonAnswer(obj("playabilityStatus" to obj("status" to "ERROR", "reason" to "Video unavailable")))
        fun format(itag: Int, mime: String, size: Int, bitrate: Int, height: Int?) = obj(
            "itag" to itag, "mimeType" to mime, "bitrate" to bitrate, "height" to height, "width" to height?.let { it * 16 / 9 },
            "contentLength" to "$size",
            "url" to "$base/videoplayback?v=$videoId&itag=$itag&clen=$size&mime=${enc(mime.substringBefore(';'))}",
        )
        // Every known trailer reports 120 seconds and the same three formats, where YouTube gives
        // each video its own length and format list.
        return jsonAnswer(obj(
            "playabilityStatus" to obj("status" to "OK"),
            "videoDetails" to obj("videoId" to videoId, "title" to "${t.name} - Trailer", "lengthSeconds" to "120"),
            "streamingData" to obj("adaptiveFormats" to listOf(
                format(137, "video/mp4; codecs=\"avc1.640028\"", VIDEO_BYTES, 4_000_000, 1080),
                format(136, "video/mp4; codecs=\"avc1.4d401f\"", VIDEO_BYTES / 2, 2_000_000, 720),
                format(140, "audio/mp4; codecs=\"mp4a.40.2\"", AUDIO_BYTES, 128_000, null),
            )),
        ))
    }
}
