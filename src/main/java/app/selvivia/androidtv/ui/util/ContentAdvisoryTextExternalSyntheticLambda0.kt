/*
 * Converts one untyped value into a display string, or in one case into a rebuilt navigation
 * controller. ContextLabelLambda is a one-argument function whose integer kind, fixed at
 * construction, selects the conversion. Each call casts the value to the type its kind expects, so
 * pairing a kind with the wrong value type throws ClassCastException. Most kinds format an Int
 * through string resources and pick a special label for zero or a maximum before formatting a
 * count. Kind 4 maps a MediaTypeOption's type to a catalog label, and kind 1 copies the saved
 * navigation keys from a Bundle into a fresh controller.
 */
package app.selvivia.androidtv.ui.util

import android.content.Context
import android.os.Bundle

import androidx.navigation.NavBackStackEntryState

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.screens.details.v2.MAX_BITRATE_RANGE
import app.selvivia.androidtv.ui.screens.discover.MediaTypeOption
import app.selvivia.androidtv.utils.typeLabelRes

import coil.util._Collections

import java.util.Locale

// Turns a value into a user-facing label (or, for kind 1, restores a nav
// controller from its saved Bundle) using [context]; [kind] selects which
// conversion applies.
class ContextLabelLambda(private val context: Context, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            // Kinds 0 and 3 treat the value itself as a string resource id and return its text in
            // the context's locale.
            0 -> return context.getString(value as Int)
            1 -> {
                val state = value as Bundle
                val controller = _Collections.createRootPreservingNavHostController(context)
                val backStackStates = controller.backStackStates
                // The class loader is set before any Parcelable is read from the Bundle, so saved
                // entry states unmarshal with the controller's classes.
                state.classLoader = controller.context.classLoader
                controller.navigatorStateToRestore = state.getBundle("android-support-nav:controller:navigatorState")
                controller.backStackToRestore = state.getParcelableArray("android-support-nav:controller:backStack")
                // Clearing first means only the states saved in this Bundle end up in the new
                // controller.
                backStackStates.clear()
                val backStackDestIds = state.getIntArray("android-support-nav:controller:backStackDestIds")
                val backStackIds = state.getStringArrayList("android-support-nav:controller:backStackIds")
                // Destination ids and back stack ids are paired by position, so both lists are
                // needed; if either is absent, no mapping is restored.
                if (backStackDestIds != null && backStackIds != null) {
                    backStackDestIds.forEachIndexed { index, destId ->
                        controller.backStackMap[destId] = backStackIds[index]
                    }
                }
                // Each saved id names its own key, e.g. id a reads
                // android-support-nav:controller:backStackStates:a; ids whose array is missing are
                // skipped.
                val savedStateIds = state.getStringArrayList("android-support-nav:controller:backStackStates")
                if (savedStateIds != null) {
                    for (id in savedStateIds) {
                        val states = state.getParcelableArray("android-support-nav:controller:backStackStates:$id")
                        if (states != null) {
                            val freshStates = ArrayDeque<NavBackStackEntryState>(states.size)
                            for (parcelable in states) {
                                freshStates.addLast(parcelable as NavBackStackEntryState)
                            }
                            backStackStates[id] = freshStates
                        }
                    }
                }
                controller.deepLinkHandled = state.getBoolean("android-support-nav:controller:deepLinkHandled")
                return controller
            }
            2 -> {
                val mbps = value as Int
                // Any value at or above the last element of the range shows the max label instead
                // of a number.
                return if (mbps >= MAX_BITRATE_RANGE.last) {
                    context.getString(R.string.device_max_bitrate_max)
                } else {
                    context.getString(R.string.device_max_bitrate_mbps, mbps)
                }
            }
            3 -> return context.getString(value as Int)
            4 -> {
                val option = value as MediaTypeOption
                val type = option.type
                // This is checked before typeLabelRes, so mixed always gets the all-catalog label.
                if (type == "mixed") {
                    return context.getString(R.string.catalog_type_all)
                }
                val labelRes = typeLabelRes(type)
                // A zero result means no resource exists, so the type falls through to the fixed
                // English labels.
                if (labelRes != 0) {
                    return context.getString(labelRes)
                }
                return when (type) {
                    "series" -> "Shows"
                    "tv" -> "TV"
                    "all" -> "All"
                    "anime" -> "Anime"
                    "mixed" -> "Mixed"
                    "movie" -> "Movies"
                    else -> if (type.isNotEmpty()) {
                        // Unknown types are capitalised with Locale.ROOT so the result does not
                        // depend on device language, e.g. documentary becomes Documentary.
                        type[0].toString().uppercase(Locale.ROOT) + type.substring(1)
                    } else {
                        type
                    }
                }
            }
            5 -> return context.getString(R.string.device_stream_timeout_seconds, value as Int)
            6 -> {
                val mbps = value as Int
                // This works like kind 2 but with a fixed threshold of 102 instead of the range
                // bound.
                return if (mbps >= 102) {
                    context.getString(R.string.device_max_bitrate_max)
                } else {
                    context.getString(R.string.device_max_bitrate_mbps, mbps)
                }
            }
            7 -> {
                val seconds = value as Int
                // Zero gets its own instant label instead of a formatted seconds count.
                return if (seconds == 0) {
                    context.getString(R.string.playback_trailer_delay_instant)
                } else {
                    context.getString(R.string.playback_trailer_delay_seconds, seconds)
                }
            }
            8, 12 -> {
                val episodes = value as Int
                return if (episodes == 0) {
                    context.getString(R.string.playback_still_watching_never)
                } else {
                    // The count is passed twice: once to choose the plural form, e.g. 1 versus 3,
                    // and once as the format argument.
                    context.resources.getQuantityString(R.plurals.playback_still_watching_episodes, episodes, episodes)
                }
            }
            10, 11 -> {
                val seconds = value as Int
                return if (seconds == 0) {
                    context.getString(R.string.playback_popup_off)
                } else {
                    context.getString(R.string.playback_popup_seconds, seconds)
                }
            }
            else -> {
                // Kind 9 and every other kind: fallback delay label.
                val seconds = value as Int
                // Because this is the else branch, any unlisted kind lands here and must also be
                // given an Int.
                return if (seconds == 0) {
                    context.getString(R.string.playback_fallback_delay_instant)
                } else {
                    context.getString(R.string.playback_fallback_delay_seconds, seconds)
                }
            }
        }
    }
}
