/*
 * Maps a fixed integer id to one single-argument behavior, so one class can serve as many small
 * lambdas: setting navigation options, reading a season or episode from a Video, relaxing JSON
 * decoding, formatting key/value pairs as query fragments, and reading stream or route data. The
 * id is set at construction and only read inside invoke. Invoke casts its argument to the type
 * that id expects, so an argument of another type throws ClassCastException. Branches 0, 21 and 22
 * create a new instance with id 24, 25 or 26 to configure the nested popUpTo block.
 */
package app.selvivia.androidtv.ui

import androidx.navigation.NavDestination
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.ExtraValue

import coil.memory.RealStrongMemoryCache

import java.net.URLEncoder

import kotlinx.serialization.json.JsonBuilder

/**
 * Shared one-argument lambdas selected by class id: navigation options,
 * episode/season selectors, JSON configuration and query encoding.
 */
class SelviViaAppLambda(
    private val classId: Int,
) : (Any?) -> Any? {
    /**
     * Builds the id 19 instance, which formats ExtraValue pairs; the cache argument is not stored.
     */
    constructor(cache: RealStrongMemoryCache) : this(19)

    override fun invoke(p0: Any?): Any? {
        // Branches that only change a builder end in Unit, so every branch yields a value; the
        // Video branches return the episode or season itself.
        return when (classId) {
            0 -> {
                val builder = p0 as NavOptionsBuilder
                // Pops the back stack up to destination id 0; the nested lambda runs branch 24 on
                // the PopUpToBuilder to make that pop inclusive.
                builder.popUpTo(0) {
                    SelviViaAppLambda(24).invoke(this)
                }
            }
            1 -> (p0 as Video).episode
            2 -> (p0 as Video).season
            3 -> (p0 as Video).episode
            4 -> (p0 as Video).season
            5 -> (p0 as Video).episode
            6 -> (p0 as Video).season
            7 -> (p0 as Video).episode
            8 -> (p0 as Video).episode
            9 -> (p0 as Video).season
            10 -> (p0 as Video).episode
            11 -> (p0 as Video).season
            12 -> (p0 as Video).episode
            13 -> (p0 as Video).season
            14 -> (p0 as Video).episode
            15 -> (p0 as Video).season
            16 -> {
                val builder = p0 as JsonBuilder
                builder.ignoreUnknownKeys = true
                Unit
            }
            17 -> {
                val builder = p0 as JsonBuilder
                builder.ignoreUnknownKeys = true
                Unit
            }
            18 -> {
                val entry = p0 as Map.Entry<*, *>
                // Each side is form-encoded as UTF-8, so key "a b" and value "x&y" give
                // "a+b=x%26y".
                val key = URLEncoder.encode(entry.key as String, "UTF-8")
                val value = URLEncoder.encode(entry.value as String, "UTF-8")
                "$key=$value"
            }
            19 -> {
                val extra = p0 as ExtraValue
                "${RealStrongMemoryCache.encodeURIComponent(extra.name)}=${RealStrongMemoryCache.encodeURIComponent(extra.value)}"
            }
            // Returns a lazy Sequence over the group's streams, so later operators run element by
            // element.
            20 -> (p0 as AddonStreamGroup).streams.asSequence()
            21 -> {
                val builder = p0 as NavOptionsBuilder
                builder.popUpTo(0) {
                    SelviViaAppLambda(25).invoke(this)
                }
                // Unlike branch 0, this also stops a second copy of the target being stacked when
                // it is already on top.
                builder.launchSingleTop = true
                Unit
            }
            22 -> {
                val builder = p0 as NavOptionsBuilder
                builder.popUpTo(0) {
                    SelviViaAppLambda(26).invoke(this)
                }
                builder.launchSingleTop = true
                Unit
            }
            23 -> {
                val builder = p0 as NavOptionsBuilder
                builder.launchSingleTop = true
                builder.popUpTo()
                Unit
            }
            24 -> {
                (p0 as PopUpToBuilder).inclusive = true
                Unit
            }
            25 -> {
                (p0 as PopUpToBuilder).inclusive = true
                Unit
            }
            26 -> {
                (p0 as PopUpToBuilder).inclusive = true
                Unit
            }
            // NavDestination.route is nullable, so destinations without a route yield null.
            27 -> (p0 as NavDestination).route
            28 -> {
                val builder = p0 as NavOptionsBuilder
                builder.launchSingleTop = true
                Unit
            }
            else -> {
                // Any id outside 0 to 28 behaves the same as branch 23.
                val builder = p0 as NavOptionsBuilder
                builder.launchSingleTop = true
                builder.popUpTo()
                Unit
            }
        }
    }
}
