/*
 * Serves blurred artwork from a two-level cache keyed by blur settings, pixel size and URL string,
 * so a blur is computed once and reused across loads and restarts. For eligible requests,
 * intercept holds a per-key mutex from lockFor, then checks Coil's memory cache, then a PNG file
 * read by loadFromDiskCache. Only on a miss does it run the pipeline and store the bitmap in both
 * caches. Concurrent loads of one key therefore wait for the first to fill the caches instead of
 * blurring twice.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.selvivia.androidtv

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import app.selvivia.androidtv.ui.components.BlurTransformation
import coil.Coil
import coil.decode.DataSource
import coil.intercept.Interceptor
import coil.memory.MemoryCache
import coil.memory.RealMemoryCache
import coil.request.CachePolicy
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.size.Dimension
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.ByteString.Companion.encodeUtf8

class BlurredArtCacheInterceptor(private val appContext: SelviViaApplication) : Interceptor {

    /**
     * Maps each raw key to the mutex guarding it; a holder removes its entry when done, so the map
     * holds only keys being loaded.
     */
    private val locks = ConcurrentHashMap<String, Mutex>()

    private val diskCache by lazy { File(appContext.cacheDir, "blurred_art") }

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val request = chain.request

        // Only single-blur requests for string URLs with a pixel size are handled here
        val size = chain.size
        // Requests with no transformation, several, or a single non-blur one skip this cache
        // entirely.
        val blurTransformation = request.transformations.singleOrNull() as? BlurTransformation
            ?: return chain.proceed(request)

        if (request.data !is String) {
            return chain.proceed(request)
        }

        val widthPx = (size.width as? Dimension.Pixels)?.px
        val heightPx = (size.height as? Dimension.Pixels)?.px
        
        // A size that is not in pixels on both axes leaves null here and is passed through, since
        // the key needs concrete numbers.
        if (widthPx == null || heightPx == null) {
            return chain.proceed(request)
        }

        val transformationKey = blurTransformation.cacheKey
        // For blur key "b", a 300x200 target and data "img" this gives "blur/v1|b|300x200|img";
        // the same string names the memory entry and, hashed, the disk file.
        val rawKey = "blur/v1|$transformationKey|${widthPx}x${heightPx}|${request.data}"

        val cacheKey = MemoryCache.Key(rawKey)
        val memoryCache = Coil.imageLoader(appContext).memoryCache as RealMemoryCache?

        val mutex = lockFor(rawKey)
        try {
            // 1. Check Memory Cache
            if (request.memoryCachePolicy.readEnabled && memoryCache != null) {
                val cachedValue = memoryCache.strongMemoryCache.get(cacheKey) ?: memoryCache.weakMemoryCache.get(cacheKey)
                if (cachedValue != null) {
                    return SuccessResult(
                        drawable = BitmapDrawable(appContext.resources, cachedValue.bitmap),
                        request = request,
                        dataSource = DataSource.MEMORY_CACHE,
                        memoryCacheKey = cacheKey,
                        diskCacheKey = null,
                        isSampled = false,
                        isPlaceholderCached = false
                    )
                }
            }

            // 2. Check Disk Cache
            if (request.diskCachePolicy.readEnabled) {
                val bitmap = withContext(Dispatchers.IO) {
                    loadFromDiskCache(rawKey)
                }
                if (bitmap != null) {
                    // Re-write to Memory Cache if allowed
                    if (request.memoryCachePolicy.writeEnabled && memoryCache != null) {
                        memoryCache[cacheKey] = MemoryCache.Value(bitmap)
                    }
                    return SuccessResult(
                        drawable = BitmapDrawable(appContext.resources, bitmap),
                        request = request,
                        dataSource = DataSource.DISK,
                        memoryCacheKey = cacheKey,
                        diskCacheKey = null,
                        isSampled = false,
                        isPlaceholderCached = false
                    )
                }
            }

            // 3. Run the normal pipeline without the memory cache
            val freshRequest = request.newBuilder()
                .memoryCachePolicy(CachePolicy.DISABLED)
                .build()
            
            // With memory caching disabled downstream, the pipeline neither returns nor stores an
            // entry under its own key; the bitmap is stored below under the blur key instead.
            val result = chain.proceed(freshRequest)

            if (result is SuccessResult) {
                val drawable = result.drawable
                // Only bitmap-backed successes are cached; errors and other drawables reach the
                // final return unchanged.
                val bitmap = (drawable as? BitmapDrawable)?.bitmap
                
                if (bitmap != null) {
                    // Cache the newly created blurred bitmap
                    if (request.memoryCachePolicy.writeEnabled && memoryCache != null) {
                        memoryCache[cacheKey] = MemoryCache.Value(bitmap)
                    }
                    if (request.diskCachePolicy.writeEnabled) {
                        withContext(Dispatchers.IO) {
                            writeDiskCache(bitmap, rawKey)
                        }
                    }

                    // Rebuilt so the reported memory key is the blur key while the other fields
                    // come from the pipeline.
                    return SuccessResult(
                        drawable = drawable,
                        request = result.request,
                        dataSource = result.dataSource,
                        memoryCacheKey = if (request.memoryCachePolicy.writeEnabled) cacheKey else null,
                        diskCacheKey = result.diskCacheKey,
                        isSampled = result.isSampled,
                        isPlaceholderCached = result.isPlaceholderCached
                    )
                }
            }
            return result
        } finally {
            // Removing the entry before unlocking makes any coroutine still waiting on this mutex
            // fail the check in lockFor and retry with a new one.
            locks.remove(rawKey, mutex)
            mutex.unlock()
        }
    }

    private suspend fun lockFor(key: String): Mutex {
        while (true) {
            val mutex = locks.getOrPut(key) { Mutex() }
            mutex.lock()
            // Between getOrPut and acquiring the lock, the previous holder may have removed this
            // mutex; proceeding only when it is still mapped keeps one lock per key.
            if (locks[key] === mutex) return mutex
            mutex.unlock()
        }
    }

    private fun loadFromDiskCache(key: String): Bitmap? {
        // The name is the 64-character hex SHA-256 of the raw key, so URLs with slashes become
        // flat, fixed-length file names.
        val file = File(diskCache, key.encodeUtf8().sha256().hex())
        // A file that exists but cannot be decoded yields null, and the caller falls through to a
        // fresh load.
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }

    private fun writeDiskCache(bitmap: Bitmap, key: String) {
        diskCache.mkdirs()
        File(diskCache, key.encodeUtf8().sha256().hex()).outputStream().use {
            // PNG keeps the blurred pixels lossless; the quality argument has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
