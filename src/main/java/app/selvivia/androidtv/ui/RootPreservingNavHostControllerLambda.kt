/*
 * Maps one argument to a result, with the branch fixed by classId at construction. Branch 0
 * rebuilds a navigation controller from a saved Bundle. Every other branch turns an Int, or a
 * MediaTypeOption, into a display string through context. Each branch casts p1 to the type it
 * expects, so an argument of the wrong type throws ClassCastException. No state is kept between
 * calls apart from context and classId.
 */
package app.selvivia.androidtv.ui

import android.content.Context
import android.os.Bundle

import androidx.navigation.NavBackStackEntryState

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.screens.details.v2.MAX_BITRATE_RANGE
import app.selvivia.androidtv.ui.screens.discover.MediaTypeOption
import app.selvivia.androidtv.utils.typeLabelRes

import coil.util._Collections

import java.util.Locale

import kotlin.collections.ArrayDeque

/**
 * Shared single-argument function; [classId] selects which mapping is applied.
 */
class RootPreservingNavHostControllerLambda(
    private val context: Context,
    private val classId: Int
) : Function1<Any?, Any?> {
    public override operator fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                // Restores a root-preserving nav controller from its saved state bundle
                val it_bundle = p1 as Bundle
                // A new controller is created on every call, so nothing restored here is shared
                // with earlier results.
                val nav = _Collections.createRootPreservingNavHostController(context)
                val navState = nav.backStackStates
                // The class loader is set before any parcelable is read, so the saved states
                // unmarshal with the app's classes.
                it_bundle.classLoader = nav.context.classLoader
                nav.navigatorStateToRestore = it_bundle.getBundle("android-support-nav:controller:navigatorState")
                nav.backStackToRestore = it_bundle.getParcelableArray("android-support-nav:controller:backStack")
                // The map is emptied first, so the restored back stack states are exactly those in
                // the bundle.
                navState.clear()
                val destIds = it_bundle.getIntArray("android-support-nav:controller:backStackDestIds")
                val backStackIds = it_bundle.getStringArrayList("android-support-nav:controller:backStackIds")
                // The two arrays are paired by index. If either one is absent, backStackMap is
                // left unchanged.
                if (destIds != null && backStackIds != null) {
                    destIds.forEachIndexed { index, id ->
                        nav.backStackMap[id] = backStackIds[index]
                    }
                }
                // For each saved id, the states are read from the key with that id appended, so id
                // "x" reads the backStackStates key ending in ":x". Ids that have no array under
                // their key are skipped.
                it_bundle.getStringArrayList("android-support-nav:controller:backStackStates")?.forEach { id ->
                    it_bundle.getParcelableArray("android-support-nav:controller:backStackStates:" + id)?.let { states ->
                        val deque = ArrayDeque<NavBackStackEntryState>(states.size)
                        // The saved order is kept, because each state is appended to the end of
                        // the deque.
                        for (state in states) {
                            deque.addLast(state as NavBackStackEntryState)
                        }
                        navState[id] = deque
                    }
                }
                // If the key is absent, getBoolean returns false.
                nav.deepLinkHandled = it_bundle.getBoolean("android-support-nav:controller:deepLinkHandled")
                nav
            }
            1 -> {
                val percent_mbps = p1 as Int
                // Any value at or above the last element of MAX_BITRATE_RANGE gets the max label;
                // lower values are formatted as Mbps.
                if (percent_mbps >= MAX_BITRATE_RANGE.last) context.getString(R.string.device_max_bitrate_max) else context.getString(R.string.device_max_bitrate_mbps, percent_mbps)
            }
            2 -> {
                val it_int = p1 as Int
                // Here p1 is a string resource id.
                context.getString(it_int)
            }
            3 -> {
                val option = p1 as MediaTypeOption
                val type = option.type
                if (type == "mixed") {
                    context.getString(R.string.catalog_type_all)
                } else {
                    val labelRes = typeLabelRes(type)
                    // A result of 0 means no string resource exists, so fixed English labels are
                    // used instead. Any other type has its first character uppercased with
                    // Locale.ROOT, so "documentary" becomes "Documentary".
                    if (labelRes != 0) {
                        context.getString(labelRes)
                    } else {
                        // Fallback labels for types without a string resource
                        when (type) {
                            "series" -> "Shows"
                            "tv" -> "TV"
                            "all" -> "All"
                            "anime" -> "Anime"
                            "mixed" -> "Mixed"
                            "movie" -> "Movies"
                            else -> type.replaceFirstChar { it.uppercase(Locale.ROOT) }
                        }
                    }
                }
            }
            4 -> {
                val it_int = p1 as Int
                context.getString(R.string.device_stream_timeout_seconds, it_int)
            }
            // This uses the same labels as branch 1 but with a fixed threshold: 101 is formatted
            // as Mbps, while 102 or 150 gives the max label.
            5 -> {
                val n_mbps = p1 as Int
                // 102 and above is shown with the maximum label
                if (n_mbps >= 102) context.getString(R.string.device_max_bitrate_max) else context.getString(R.string.device_max_bitrate_mbps, n_mbps)
            }
            6 -> {
                val n_seconds = p1 as Int
                // Zero selects the instant label. Any other value, negative included, is formatted
                // as seconds.
                if (n_seconds == 0) context.getString(R.string.playback_trailer_delay_instant) else context.getString(R.string.playback_trailer_delay_seconds, n_seconds)
            }
            7 -> {
                val n_episodes = p1 as Int
                // The count serves both as the plural selector and as the format argument. Zero
                // never reaches the plural lookup.
                if (n_episodes == 0) context.getString(R.string.playback_still_watching_never) else context.resources.getQuantityString(R.plurals.playback_still_watching_episodes, n_episodes, n_episodes)
            }
            8 -> {
                val it_int = p1 as Int
                if (it_int == 0) context.getString(R.string.playback_fallback_delay_instant) else context.getString(R.string.playback_fallback_delay_seconds, it_int)
            }
            else -> {
                val it_int = p1 as Int
                // This branch handles every classId other than 0 through 8, negative ones
                // included.
                if (it_int == 0) context.getString(R.string.playback_popup_off) else context.getString(R.string.playback_popup_seconds, it_int)
            }
        }
    }

}
