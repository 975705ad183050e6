package app.selvivia.androidtv.ui.player

import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.subrip.SubripParser
import androidx.media3.extractor.text.webvtt.WebvttParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** Downloads and parses addon subtitle files for [SubtitleViewModel]. */
class SubtitleManager(val client: OkHttpClient) {

    /** Cues of the subtitle file at [url], sorted by start; empty on any failure. */
    suspend fun load(url: String, lang: String? = null): List<CuesWithTiming> =
        withContext(Dispatchers.IO) { SubtitleLoader(url, this@SubtitleManager, lang.orEmpty()).load() }

    /**
     * Picks a subtitle parser from the mime type, falling back to sniffing the
     * first bytes (after an optional UTF-8 BOM) for a "WEBVTT" header.
     */
    internal fun createParser(mimeType: String, data: ByteArray): SubtitleParser {
        // Checked before "subrip", so a mime type containing both picks WebVTT.
        if (mimeType.contains("vtt", ignoreCase = true)) {
            return WebvttParser()
        }
        if (mimeType.contains("subrip", ignoreCase = true)) {
            return SubripParser()
        }
        // Skips a UTF-8 byte order mark so it does not hide a "WEBVTT" header at the start of the
        // data.
        val offset = if (data.size >= 3 &&
            data[0] == 0xEF.toByte() &&
            data[1] == 0xBB.toByte() &&
            data[2] == 0xBF.toByte()
        ) 3 else 0
        // Reads at most 10 bytes, so up to 4 leading whitespace characters still leave room for
        // "WEBVTT". With a BOM and 20 bytes, this decodes bytes 3 to 12.
        val end = minOf(offset + 10, data.size)
        if (end > offset) {
            try {
                val head = data.copyOfRange(offset, end).toString(Charsets.UTF_8).trimStart()
                if (head.startsWith("WEBVTT")) {
                    return WebvttParser()
                }
            } catch (e: Exception) {
            }
        }
        // Reached for empty data and for any unmatched mime type, so SubRip is the default.
        return SubripParser()
    }
}
