package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer

/**
 * Transforms passed to `combine` over a player flow: the track controller's
 * settings tuple and, when built with a [controller], the prefetch and popup keys
 * of [EpisodeFlowController].
 */
internal class PlayerSettingsCombiner(private val controller: EpisodeFlowController? = null) {
    /**
     * Groups the player, the profile settings and the episode key into one value.
     */
    suspend fun combine(
        player: ExoPlayer?,
        settings: app.selvivia.androidtv.domain.model.ProfileSettings?,
        state: String?,
    ): Triple<ExoPlayer?, app.selvivia.androidtv.domain.model.ProfileSettings?, String?> =
        Triple(player, settings, state)

    /**
     * Builds the prefetch key from the player, the episode triple and the
     * controller's outro start; [pair] is not used.
     */
    suspend fun prefetchKey(
        player: ExoPlayer?,
        triple: Triple<String?, String?, String?>?,
        pair: Pair<*, *>?,
    ): EpisodeFlowControllerPrefetchKey {
        // The triple must not be null here; a null one throws NullPointerException before any key
        // is built.
        val (seriesId, videoId, episodeId) = triple!!
        // Only a combiner built with a controller can build this key; the default null controller
        // makes this call throw, so it supports only combine.
        return EpisodeFlowControllerPrefetchKey(
            player!!, seriesId, videoId, episodeId, controller!!.outroStartMs(),
        )
    }

    /**
     * Pairs the player and episode key with the popup dismissal recorded for that
     * episode; [pair] is not used.
     */
    suspend fun popupDismissed(player: ExoPlayer, pair: Pair<*, *>?, key: String?): Triple<ExoPlayer?, Any?, String?> =
        Triple(player, controller!!.popupDismissedForEpisode.get(key), key)
}
