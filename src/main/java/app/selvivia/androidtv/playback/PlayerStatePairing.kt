/*
 * Packs loose values into Kotlin Pair and Triple tuples: a flag with a player, a search trigger
 * with a flag, and a string pair widened by a flag.
 */
package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer

import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel.Trigger

import kotlin.Pair
import kotlin.Triple

class PlayerStatePairing {
    fun pairPlayerWithFlag(flag: Boolean, player: ExoPlayer): Pair<Boolean, ExoPlayer> {
        return Pair(flag, player)
    }

    fun tripleFromPair(pair: Pair<String, String>, flag: Boolean): Triple<String, String, Boolean> {
        return Triple(pair.first, pair.second, flag)
    }

    fun pairTriggerWithFlag(trigger: Trigger, flag: Boolean): Pair<Trigger, Boolean> {
        return Pair(trigger, flag)
    }
}
