package coil.memory

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.collection.LruCache
import androidx.collection.SimpleArrayMap
import androidx.core.math.MathUtils
import androidx.core.os.bundleOf
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.media3.common.FlagSet
import androidx.media3.extractor.Ac4Util
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.internal.SavedStateRegistryImpl
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.network.ResourcePath
import app.selvivia.androidtv.network.toExtraValues
import coil.request.RequestService
import coil.util.allocationByteCountCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.internal.ViewUtils
import com.google.common.base.Function
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class RealStrongMemoryCache : StrongMemoryCache, OnApplyWindowInsetsListener, Function<Any?, Any?> {
    @JvmField
    val weakMemoryCache: Any

    @JvmField
    val cache: Any

    constructor(weakMemoryCache: Any, cache: Any) {
        this.weakMemoryCache = weakMemoryCache
        this.cache = cache
    }

    constructor(client: OkHttpClient) : this(client, NetworkClients.json)

    constructor(registry: SavedStateRegistryImpl) {
        this.weakMemoryCache = registry
        val service = RequestService()
        service.systemCallbacks = registry
        this.cache = service
    }

    constructor() : this(SimpleArrayMap<Any, Any>(0), LongSparseArray<Any>())

    constructor(
        maxSize: Int,
        weakMemoryCache: RealWeakMemoryCache,
    ) {
        this.weakMemoryCache = weakMemoryCache
        this.cache =
            object : LruCache<MemoryCache.Key, InternalValue>(maxSize) {
                override fun sizeOf(
                    key: MemoryCache.Key,
                    value: InternalValue,
                ): Int {
                    // Entries are weighed in bytes, so maxSize is a byte budget, not an entry
                    // count.
                    return value.size
                }

                // Runs on every removal, whether it is an eviction, a replacement by put, or
                // remove. The outgoing bitmap always moves to the weak cache, since the evicted
                // flag is ignored.
                override fun entryRemoved(
                    evicted: Boolean,
                    key: MemoryCache.Key,
                    oldValue: InternalValue,
                    newValue: InternalValue?,
                ) {
                    weakMemoryCache.set(key, oldValue.bitmap, oldValue.extras, oldValue.size)
                }
            }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?): Any? {
        return ((weakMemoryCache as ConnectionPool).delegate as Function<Any?, Any?>).apply(input)
    }

    fun buildResourceUrl(
        url: String,
        path: ResourcePath,
    ): String {
        // The query is split off and appended again after ".json". For example,
        // "base/manifest.json?t=1" with catalog/movie/top and extra genre="Sci Fi" gives
        // "base/catalog/movie/top/genre=Sci%20Fi.json?t=1".
        val base = url.substringBefore('?')
        val query = url.drop(base.length)
        // trimEnd runs after removeSuffix so a root given with or without a trailing slash yields
        // a single '/' before the resource.
        val root = base.removeSuffix("/manifest.json").trimEnd('/')
        val resource = encodeURIComponent(path.resource)
        val type = encodeURIComponent(path.type)
        val id = encodeURIComponent(path.id)
        val extra =
            if (path.extra.isNotEmpty()) {
                path.extra.joinToString("&") { (key, value) ->
                    "${encodeURIComponent(key)}=${encodeURIComponent(value)}"
                }
            } else {
                null
            }
        val resourcePath = StringBuilder("/")
        resourcePath.append(resource)
        resourcePath.append('/')
        resourcePath.append(type)
        resourcePath.append('/')
        resourcePath.append(id)
        // The extra segment is added only when there are extras. An empty map gives
        // "/resource/type/id.json".
        if (extra != null && extra.isNotBlank()) {
            resourcePath.append('/')
            resourcePath.append(extra)
        }
        return root + resourcePath.append(".json").toString() + query
    }

    suspend fun fetchCatalog(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String>,
    ): Result<JsonElement> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("catalog", type, id, extra.toExtraValues()))
        return fetchJson(resourceUrl)
    }

    suspend fun fetchManifest(url: String): Result<JsonElement> {
        return fetchJson(url)
    }

    suspend fun fetchMeta(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String> = emptyMap(),
        queryParams: Map<String, String> = emptyMap(),
    ): Result<JsonElement> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("meta", type, id, extra.toExtraValues()))
        val requestUrl =
            if (queryParams.isNotEmpty()) {
                // resourceUrl may already carry the query taken from the base URL, so extra
                // parameters are joined with '&' in that case.
                val separator = if (resourceUrl.contains('?')) "&" else "?"
                resourceUrl + separator +
                    queryParams.entries.joinToString("&") { (key, value) ->
                        "${encodeURIComponent(key)}=${encodeURIComponent(value)}"
                    }
            } else {
                resourceUrl
            }
        return fetchJson(requestUrl)
    }

    suspend fun fetchPersonCredits(
        personId: Int,
        baseUrl: String,
        language: String?,
    ): Result<JsonElement> {
        val url = baseUrl.trimEnd('/') + "/meta/person/" + personId + "/combined_credits.json"
        // The language parameter is added only when it is non-null.
        val requestUrl = if (language != null) "$url?language=$language" else url
        return fetchJson(requestUrl)
    }

    suspend fun fetchPersonMeta(
        personId: Int,
        baseUrl: String,
        language: String?,
    ): Result<JsonElement> {
        val url = baseUrl.trimEnd('/') + "/meta/person/" + personId + ".json"
        val requestUrl = if (language != null) "$url?language=$language" else url
        return fetchJson(requestUrl)
    }

    suspend fun fetchStreams(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String>,
    ): Result<JsonElement> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("stream", type, id, extra.toExtraValues()))
        return fetchJson(resourceUrl)
    }

    suspend fun fetchSubtitles(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String>,
    ): Result<JsonElement> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("subtitles", type, id, extra.toExtraValues()))
        return fetchJson(resourceUrl)
    }

    // Runs the request on the IO dispatcher and decodes the JSON body with the shared Json instance.
    private suspend inline fun <reified T> fetchJson(url: String): Result<T> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder().url(url).build()
                (weakMemoryCache as OkHttpClient).newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx status is thrown inside runCatching. Together with decode
                        // errors, it becomes a failed Result instead of propagating.
                        throw IOException("HTTP ${response.code} for $url")
                    }
                    (cache as Json).decodeFromString<T>(response.body!!.string())
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        // A hit also marks the entry as most recently used, so it is evicted last.
        val value = (cache as LruCache<MemoryCache.Key, InternalValue>)[key]
        return if (value != null) MemoryCache.Value(value.bitmap, value.extras) else null
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // Padding recorded before any insets were applied. Each inset is added to this base, so
        // repeated dispatches do not stack.
        val builder = weakMemoryCache as FlagSet.Builder
        val initialPadding = cache as Ac4Util.SyncFrameInfo
        val start = initialPadding.sampleRate
        val end = initialPadding.frameSize
        val bottom = initialPadding.sampleCount
        val systemBarInsets = insets.getInsets(519)
        val mandatoryGestureInsets = insets.getInsets(32)
        val behavior = builder.flags as BottomSheetBehavior<*>
        val top = systemBarInsets.top
        val right = systemBarInsets.right
        val left = systemBarInsets.left
        behavior.insetTop = top
        val isRtl = ViewUtils.isLayoutRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val paddingBottomSystemWindowInsets = behavior.paddingBottomSystemWindowInsets
        if (paddingBottomSystemWindowInsets) {
            behavior.insetBottom = insets.systemWindowInsetBottom
            paddingBottom = bottom + behavior.insetBottom
        }
        if (behavior.paddingLeftSystemWindowInsets) {
            // Start and end swap under RTL, so the left padding uses the end value in RTL layouts.
            paddingLeft = (if (isRtl) end else start) + left
        }
        if (behavior.paddingRightSystemWindowInsets) {
            paddingRight = (if (isRtl) start else end) + right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var layoutParamsChanged = false
        if (behavior.marginLeftSystemWindowInsets && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left
            layoutParamsChanged = true
        }
        if (behavior.marginRightSystemWindowInsets && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right
            layoutParamsChanged = true
        }
        if (behavior.marginTopSystemWindowInsets && layoutParams.topMargin != top) {
            layoutParams.topMargin = top
            layoutParamsChanged = true
        }
        // Layout params are reassigned only when a margin actually changed, which avoids a
        // needless layout request.
        if (layoutParamsChanged) {
            view.layoutParams = layoutParams
        }
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val gestureInsetBottomEnabled = builder.buildCalled
        if (gestureInsetBottomEnabled) {
            behavior.gestureInsetBottom = mandatoryGestureInsets.bottom
        }
        // The peek height is recomputed only when bottom padding or the gesture inset may have
        // changed it.
        if (paddingBottomSystemWindowInsets || gestureInsetBottomEnabled) {
            behavior.updatePeekHeight()
        }
        return insets
    }

    fun performRestore(bundle: Bundle?) {
        val registry = weakMemoryCache as SavedStateRegistryImpl
        val owner = registry.owner
        // The registry is attached before restoring so that the state checks below run against an
        // attached registry.
        if (!registry.attached) {
            registry.performAttach()
        }
        // Restore must happen before the owner reaches STARTED, and only once per registry.
        check(!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${owner.lifecycle.currentState}"
        }
        check(!registry.isRestored) { "SavedStateRegistry was already restored." }
        registry.restoredState =
            if (bundle != null && bundle.containsKey(SAVED_COMPONENTS_KEY)) {
                MathUtils.getSavedState_impl(SAVED_COMPONENTS_KEY, bundle)
            } else {
                null
            }
        registry.isRestored = true
    }

    @Suppress("UNCHECKED_CAST")
    fun performSave(bundle: Bundle) {
        val registry = weakMemoryCache as SavedStateRegistryImpl
        val components = bundleOf()
        (registry.restoredState as Bundle?)?.let { components.putAll(it) }
        synchronized(registry.lock) {
            for ((key, provider) in registry.keyToProviders as Map<String, SavedStateRegistry.SavedStateProvider>) {
                components.putBundle(key, provider.saveState())
            }
        }
        // Nothing is written when there are no components, so the bundle gains no empty entry.
        if (!components.isEmpty) {
            bundle.putBundle(SAVED_COMPONENTS_KEY, components)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun set(
        key: MemoryCache.Key,
        bitmap: Bitmap,
        extras: Map<String, Any>,
    ) {
        // A bitmap larger than the whole budget is never put. LruCache would evict everything else
        // and then drop it anyway.
        val size: Int = bitmap.allocationByteCountCompat
        val lruCache = cache as LruCache<MemoryCache.Key, InternalValue>
        if (size <= lruCache.maxSize()) {
            lruCache.put(key, InternalValue(bitmap, extras, size))
            return
        }
        // Too large for the strong cache: keep only a weak reference.
        lruCache.remove(key)
        (weakMemoryCache as RealWeakMemoryCache).set(key, bitmap, extras, size)
    }

    @Suppress("UNCHECKED_CAST")
    override fun trimMemory(level: Int) {
        val lruCache = cache as LruCache<MemoryCache.Key, InternalValue>
        // Levels at or above TRIM_MEMORY_BACKGROUND clear the cache. Levels from RUNNING_LOW up
        // to, but not including, UI_HIDDEN halve it, so 40 MB becomes 20 MB. UI_HIDDEN and the
        // levels between it and BACKGROUND leave the cache as it is.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            lruCache.evictAll()
        } else if (level in ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW until ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            lruCache.trimToSize(lruCache.size() / 2)
        }
    }

    /**
     * Holds the byte size measured once at insertion, so sizeOf reports the same value for an
     * entry for as long as it stays in the cache.
     */
    private class InternalValue(
        val bitmap: Bitmap,
        val extras: Map<String, Any>,
        val size: Int,
    )

    companion object {
        private const val SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key"

        // Percent-encodes a URL component, using %20 instead of '+' for spaces.
        @JvmStatic
        fun encodeURIComponent(value: String): String {
            // URLEncoder follows form encoding, which turns spaces into '+'. Replacing '+' gives
            // "%20", which path segments require. A literal '+' is already encoded as "%2B", so it
            // is not affected.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.toString()).replace("+", "%20")
        }
    }
}
