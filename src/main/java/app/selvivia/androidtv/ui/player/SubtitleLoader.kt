package app.selvivia.androidtv.ui.player

import android.util.Log

import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser

import okhttp3.Request

private const val TAG = "SubtitleManager"

/**
 * Fetches a subtitle URL, normalizes its charset to UTF-8 and parses the
 * bytes with a [SubtitleParser] into cues sorted by start time.
 *
 * Every failure and empty result yields an EMPTY list, never an exception.
 */
internal class SubtitleLoader(
    private val url: String,
    private val manager: SubtitleManager,
    private val lang: String,
) {
    suspend fun load(): List<CuesWithTiming> = try {
        val request = Request.Builder().url(url).build()
        val response = manager.client.newCall(request).execute()
        if (!response.isSuccessful) {
            Log.w(TAG, "Subtitle fetch failed: HTTP ${response.code} for $url")
            response.close()
            emptyList()
        } else {
            val contentType = response.header("Content-Type").orEmpty()
            val data = response.body?.bytes()
            // A null or zero-length body is treated like a failed fetch and logged.
            if (data == null || data.isEmpty()) {
                Log.w(TAG, "Subtitle response empty for $url")
                emptyList()
            } else {
                // Normalized first, so parser choice and parsing both see the UTF-8 bytes.
                val decoded = SubtitleEncoding.normalizeToUtf8(contentType, lang, data)
                val parser = manager.createParser(contentType, decoded)
                val out = ArrayList<CuesWithTiming>()
                parser.parse(decoded, 0, decoded.size, SubtitleParser.OutputOptions.allCues()) { cues ->
                    out.add(cues)
                }
                // sortedBy is stable, so cues sharing a start time keep the parser's emit order.
                out.sortedBy { it.startTimeUs }
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "Subtitle loading failed for $url", e)
        emptyList()
    }
}
