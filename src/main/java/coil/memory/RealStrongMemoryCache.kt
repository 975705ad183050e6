/*
 * Keeps decoded bitmaps in a size-bounded LRU map and hands any entry that leaves it, or that is
 * too large to enter, to a RealWeakMemoryCache. Which other roles an instance can play depends on
 * its constructor: the two untyped fields hold whatever objects that constructor received, and
 * each method casts them to the types it needs, so a method only works on an instance built with
 * matching objects. Besides get, set and trimMemory, the class forwards a function call to a
 * delegate, applies window insets to a bottom sheet's view, and restores and saves a saved-state
 * registry's bundle.
 */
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
    /**
     * Holds the first constructor argument: a weak cache, a saved-state registry, an array map or
     * another object, cast by each method as needed.
     */
    @JvmField
    val weakMemoryCache: Any

    /**
     * Holds the second object, such as the LRU map, a RequestService, or the view's initial
     * padding read in onApplyWindowInsets.
     */
    @JvmField
    val cache: Any

    constructor(weakMemoryCache: Any, cache: Any) {
        this.weakMemoryCache = weakMemoryCache
        this.cache = cache
    }

    /**
     * Keeps the registry for performRestore and performSave, and also wraps it as the
     * systemCallbacks of a new RequestService.
     */
    constructor(registry: SavedStateRegistryImpl) {
        this.weakMemoryCache = registry
        val service = RequestService()
        service.systemCallbacks = registry
        this.cache = service
    }

    constructor() : this(SimpleArrayMap<Any, Any>(0), LongSparseArray<Any>())

    /**
     * The LRU budget is counted in InternalValue.size, the bitmap's byte count, so maxSize
     * 10_000_000 holds bitmaps totalling up to that many bytes.
     */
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
                    return value.size
                }

                // LruCache calls this for evictions, explicit removes and replacements alike, so
                // every bitmap leaving the strong map stays reachable through the weak cache.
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
        // Works only when the first object is a ConnectionPool whose delegate is a Function.
        return ((weakMemoryCache as ConnectionPool).delegate as Function<Any?, Any?>).apply(input)
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        // A hit marks the entry as most recently used; a miss returns null without consulting the
        // weak cache.
        val value = (cache as LruCache<MemoryCache.Key, InternalValue>)[key]
        return if (value != null) MemoryCache.Value(value.bitmap, value.extras) else null
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // builder carries the behavior in flags and the gesture-inset switch in buildCalled; the
        // second object carries the view's initial start, end and bottom padding.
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
        // Padding is rebuilt from the stored initial values, not the current ones, so repeated
        // inset dispatches do not add up: initial bottom 16 plus an inset of 48 always gives 64.
        if (paddingBottomSystemWindowInsets) {
            behavior.insetBottom = insets.systemWindowInsetBottom
            paddingBottom = bottom + behavior.insetBottom
        }
        if (behavior.paddingLeftSystemWindowInsets) {
            // In RTL the end padding sits on the left edge, so the left side adds the left inset
            // to end rather than start.
            paddingLeft = (if (isRtl) end else start) + left
        }
        if (behavior.paddingRightSystemWindowInsets) {
            paddingRight = (if (isRtl) start else end) + right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var layoutParamsChanged = false
        // Margins are written only when they differ, and layoutParams is reassigned only after
        // such a change, which avoids needless layout requests.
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
        if (layoutParamsChanged) {
            view.layoutParams = layoutParams
        }
        // Top padding is left as is; the top inset is recorded in insetTop instead.
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val gestureInsetBottomEnabled = builder.buildCalled
        if (gestureInsetBottomEnabled) {
            behavior.gestureInsetBottom = mandatoryGestureInsets.bottom
        }
        // Peek height depends on the bottom and gesture insets, so it is recomputed only when
        // either may have changed.
        if (paddingBottomSystemWindowInsets || gestureInsetBottomEnabled) {
            behavior.updatePeekHeight()
        }
        return insets
    }

    /**
     * Attaches the registry if needed, then throws IllegalStateException if the owner is already
     * STARTED or the registry was already restored. Call it once, before the owner starts.
     */
    fun performRestore(bundle: Bundle?) {
        val registry = weakMemoryCache as SavedStateRegistryImpl
        val owner = registry.owner
        if (!registry.attached) {
            registry.performAttach()
        }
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
        // Restored entries that no provider has replaced are carried forward, and provider output
        // overwrites entries with the same key because it is put afterwards.
        val components = bundleOf()
        (registry.restoredState as Bundle?)?.let { components.putAll(it) }
        // keyToProviders is iterated while holding registry.lock.
        synchronized(registry.lock) {
            for ((key, provider) in registry.keyToProviders as Map<String, SavedStateRegistry.SavedStateProvider>) {
                components.putBundle(key, provider.saveState())
            }
        }
        // When nothing is saved, no key is written, so a later performRestore sets restoredState
        // to null.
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
        val size: Int = bitmap.allocationByteCountCompat
        val lruCache = cache as LruCache<MemoryCache.Key, InternalValue>
        // A 4 MB bitmap with a 3 MB maxSize skips the strong map. Removing the key first fires
        // entryRemoved, so any older strong entry reaches the weak cache before the new bitmap is
        // set there under the same key.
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
        // Levels at or above TRIM_MEMORY_BACKGROUND clear everything. RUNNING_LOW up to, but not
        // including, UI_HIDDEN halves the budget, so 8 MB trims to 4 MB. Other levels do nothing,
        // and every evicted entry passes to the weak cache.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            lruCache.evictAll()
        } else if (level in ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW until ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            lruCache.trimToSize(lruCache.size() / 2)
        }
    }

    /**
     * The size is computed once on insert, so sizeOf returns the same value for as long as the
     * entry stays cached.
     */
    private class InternalValue(
        val bitmap: Bitmap,
        val extras: Map<String, Any>,
        val size: Int,
    )

    companion object {
        /**
         * performSave writes under this key and performRestore reads it back, so both must use the
         * same string.
         */
        private const val SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key"
    }
}
