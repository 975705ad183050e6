package app.selvivia.androidtv.playback.trickplay

import android.graphics.Bitmap
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.Build

import app.selvivia.androidtv.utils.AppLog

import java.util.concurrent.CancellationException

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches and decodes trickplay preview sheets for one video. [load] decodes the tile for a
 * scrub position from held sheets only and never issues a request; [prefetch] walks the sheets
 * outward from the current position, one GET at a time.
 *
 * A 403 on a manifest younger than 15 s is a refusal and stops all fetches for this playback;
 * an older manifest is re-fetched once. If the fresh manifest names the same set, the failed
 * sheet is retried once; otherwise the held sheets are dropped and the walk starts again.
 * Any other failed response stops all further fetches for this playback.
 */
class TrickplayLoader(
    private val videoId: String,
    private val client: OkHttpClient,
    private val cache: TrickplayCache = TrickplayCache.shared,
) {
    private val manifestUrl = "https://api.videoapp.example".trimEnd('/') + "/trickplay/manifest/" + videoId

    /**
     * SupervisorJob keeps one failed walk from cancelling the scope for later prefetch calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private enum class Step { FETCHED, STOP, REGENERATED }

    /** Tile index of [lastBitmap] (-1 = none yet). */
    private var lastIndex: Int = -1
    private var lastBitmap: Bitmap? = null

    private var job: Job? = null

    /** The manifest [lastBitmap] was cut from. */
    private var lastManifest: TrickplayManifest? = null
    // The manifest GET is tried at most once per playback.
    private var manifestTried = false
    private var hitLogged = false
    /**
     * Written on IO threads and read by load callers and the walk.
     */
    @Volatile private var failed = false

    /** While true, the sheet walk waits before its next fetch. */
    private val paused = MutableStateFlow(false)
    private val manifestMutex = Mutex()

    private val loadMutex = Mutex()

    /**
     * A bitmap for the tile at [positionMs], or null when its sheet is not held yet.
     * Decoding only; no request is issued here.
     */
    suspend fun load(positionMs: Long, playedDurationMs: Long): Bitmap? = loadMutex.withLock {
        val cached = cache.manifest(videoId) ?: return@withLock null

        val mapped = mappedPositionMs(cached, positionMs, playedDurationMs)

        // Mapped past the duration the thumbnails cover: no preview.
        if (mapped == null || mapped.toLong() > cached.durationMs) return@withLock null

        val tile = cached.tileAt(mapped.toLong()) ?: return@withLock null
        // The index alone is not enough: after a regeneration the same index can name a different
        // image, so the set must match too.
        if (tile.index == lastIndex && lastBitmap != null && (cached sameSet lastManifest)) {
            return@withLock lastBitmap
        }

        // The walk mutates cache entries on IO threads, so reads of the sheet map take the cache
        // lock.
        val sheetBytes = synchronized(cache) {
            cache.entries[videoId]?.sheets?.get(tile.sheet)
        } ?: return@withLock null
        val bitmap = withContext(Dispatchers.IO) { decodeTile(sheetBytes, tile, cached) } ?: return@withLock null
        lastIndex = tile.index
        lastBitmap = bitmap
        lastManifest = cached
        return@withLock bitmap
    }

    /** Starts the background sheet walk from the given position. */
    fun prefetch(positionMs: Long, playedDurationMs: Long) {
        job = scope.launch { walk(positionMs, playedDurationMs) }
    }

    private suspend fun loadManifest() {
        manifestMutex.withLock {
            val cached = cache.manifest(videoId)
            if (cached != null) {
                if (!hitLogged) {
                    hitLogged = true
                    AppLog.w(
                        "Trickplay",
                        "manifest hit for $videoId: ${cache.sheetCount(videoId)} of ${cached.sheets.size} sheets held",
                        null,
                    )
                }
                return@withLock
            }
            // A single manifest GET per playback, even when it returns null. After a failure there
            // is no GET at all.
            if (manifestTried || failed) return@withLock
            manifestTried = true
            val fetched = withContext(Dispatchers.IO) {
                TrickplayManifest.loadRemote(manifestUrl, client)
            }
            if (fetched != null) {
                cache.setManifest(videoId, fetched)
            }
        }
    }

    /** Fetches the missing sheets, nearest to the current position first. */
    private suspend fun walk(positionMs: Long, playedDurationMs: Long) {
        loadManifest()
        var fetched = 0
        while (true) {
            val manifest = cache.manifest(videoId) ?: return
            val mapped = mappedPositionMs(manifest, positionMs, playedDurationMs) ?: return
            val tile = manifest.tileAt(mapped.toLong()) ?: return
            val start = tile.sheet
            // Stable sort by distance from the current sheet, so ties go to the lower index first.
            // Example: start 3 of 6 sheets gives 3, 2, 4, 1, 5, 0.
            val order = manifest.sheets.indices.sortedBy { abs(it - start) }
            var regenerated = false
            for (sheet in order) {
                // Suspends while paused is true, before each sheet.
                paused.first { !it }
                // Checked per sheet because get and fail set it from this walk or a concurrent
                // one.
                if (failed) return
                val held = synchronized(cache) {
                    cache.entries[videoId]?.sheets?.containsKey(sheet) == true
                }
                if (held) continue
                val heldBytes = synchronized(cache) {
                    cache.entries[videoId]?.bytes ?: 0L
                }
                // The cap ends the whole walk, not just this sheet, since any further sheet would
                // also exceed it.
                if (heldBytes >= cache.maxBytes) {
                    AppLog.w(
                        "Trickplay",
                        "$videoId at the cache cap after $fetched sheets \u2014 no more fetches this playback",
                        null,
                    )
                    return
                }
                // The URL is re-read rather than taken from the order's manifest, because a
                // same-set refresh in fetchSheet may have replaced the URLs.
                val url = cache.manifest(videoId)?.sheets?.getOrNull(sheet) ?: return
                when (fetchSheet(sheet, url)) {
                    Step.FETCHED -> {
                        fetched++
                        currentCoroutineContext().ensureActive()
                    }
                    Step.STOP -> return
                    Step.REGENERATED -> {
                        regenerated = true
                        break
                    }
                }
            }
            // After a regeneration the outer loop recomputes the order from the fresh manifest.
            // fetched keeps counting across restarts.
            if (!regenerated) {
                if (fetched > 0) {
                    AppLog.w(
                        "Trickplay",
                        "$videoId set held: ${cache.sheetCount(videoId)} sheets ($fetched fetched this playback)",
                        null,
                    )
                }
                return
            }
        }
    }

    private suspend fun fetchSheet(sheet: Int, url: String): Step {
        // NonCancellable lets a started GET finish and its sheet be stored; cancellation is
        // checked only after a successful store.
        val first = withContext(NonCancellable) { get(url) }
        val firstBody = first.body
        if (first.code == 200 && firstBody != null) {
            cache.putSheet(videoId, sheet, firstBody)
            return Step.FETCHED
        }
        if (first.code != 403) {
            fail(first, "sheet $sheet")
            return Step.STOP
        }
        // Without an entry there is no manifest age to judge the 403 by, so the walk stops.
        val ageMs = synchronized(cache) {
            cache.entries[videoId]?.let { cache.now() - it.manifestAtMs }
        } ?: return Step.STOP
        // A 403 this soon after the manifest was fetched cannot be an expired link, so it is taken
        // as a refusal.
        if (ageMs < 15_000L) {
            failed = true
            AppLog.w(
                "Trickplay",
                "HTTP 403 for sheet $sheet at manifest age $ageMs ms: a refusal, not an expiry \u2014 no more fetches this playback",
                null,
            )
            return Step.STOP
        }
        AppLog.w(
            "Trickplay",
            "HTTP 403 for sheet $sheet at manifest age ${ageMs / 1000} s: refreshing the manifest",
            null,
        )
        val held = cache.manifest(videoId)
        val fresh = withContext(NonCancellable) {
            TrickplayManifest.loadRemote(manifestUrl, client)
        } ?: return Step.STOP
        // A different set means held sheets would be cut from the wrong layout, so they are
        // dropped. The new entry is stamped now, so a 403 within 15 s on the restarted walk counts
        // as a refusal.
        if (!(fresh sameSet held)) {
            synchronized(cache) {
                cache.remove(videoId)
                cache.entries[videoId] = TrickplayCache.Entry(fresh, cache.now())
            }
            AppLog.w(
                "Trickplay",
                "$videoId regenerated (${fresh.count} thumbs ${fresh.columns}\u00d7${fresh.rows}, source ${fresh.source}): held sheets dropped",
                null,
            )
            return Step.REGENERATED
        }
        // Same set: keep the held sheets and retry this sheet once with its fresh URL. A second
        // failure stops the walk.
        cache.setManifest(videoId, fresh)
        val retryUrl = fresh.sheets.getOrNull(sheet) ?: return Step.STOP
        val retry = withContext(NonCancellable) { get(retryUrl) }
        val retryBody = retry.body
        if (retry.code == 200 && retryBody != null) {
            cache.putSheet(videoId, sheet, retryBody)
            return Step.FETCHED
        }
        fail(retry, "sheet $sheet after the refresh")
        return Step.STOP
    }

    /** Stops all further fetches after an HTTP failure; code 0 was already logged by [get]. */
    private fun fail(response: Response, what: String) {
        // Code 0 comes from get, which already set failed and logged.
        if (response.code == 0) return
        failed = true
        AppLog.w(
            "Trickplay",
            "HTTP ${response.code} for $what of $videoId \u2014 no more fetches this playback",
            null,
        )
    }

    /** Decode the tile region from the sheet bytes. */
    private fun decodeTile(bytes: ByteArray, tile: TrickplayTile, manifest: TrickplayManifest): Bitmap? {
        val sheet = tile.sheet
        val decoder = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                BitmapRegionDecoder.newInstance(bytes, 0, bytes.size)
            } else {
                @Suppress("DEPRECATION")
                BitmapRegionDecoder.newInstance(bytes, 0, bytes.size, false)
            }
        } catch (ce: CancellationException) {
            // Coroutine cancellation is this exception type, so it must pass through the Throwable
            // catch below.
            throw ce
        } catch (t: Throwable) {
            // undecodable sheet — skip, never throw from the indicator path
            AppLog.w("Trickplay", "sheet $sheet not decodable: ${t.message}", null)
            return null
        }
        decoder ?: return null
        return try {
            decoder.decodeRegion(
                Rect(
                    tile.x,
                    tile.y,
                    tile.x + manifest.width,
                    tile.y + manifest.height,
                ),
                null,
            )
        } catch (t: IllegalArgumentException) {
            // the tile region lies outside the sheet; the indicator must not crash
            AppLog.w("Trickplay", "tile ${tile.index} outside sheet $sheet: ${t.message}", null)
            null
        } finally {
            // Releases the native decoder on success and on the caught failure alike.
            decoder.recycle()
        }
    }

    /** Result of one plain GET; code 0 means the request itself failed. */
    private data class Response(val code: Int, val body: ByteArray?)

    /**
     * Blocking call. The body is read only for a successful response, so failures carry a null
     * body.
     */
    private fun get(url: String): Response = try {
        client.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
            Response(resp.code, if (resp.isSuccessful) resp.body?.bytes() else null)
        }
    } catch (ce: CancellationException) {
        throw ce
    } catch (t: Throwable) {
        failed = true
        AppLog.w("Trickplay", "GET failed for $url: ${t.message} \u2014 no more fetches this playback", null)
        Response(0, null)
    }

}
