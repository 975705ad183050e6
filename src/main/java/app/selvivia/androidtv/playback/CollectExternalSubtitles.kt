package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.ui.player.playerLibrarySaveStreamIndex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/** Queries every subtitle addon concurrently and publishes the tracks as each result arrives. */
internal suspend fun collectExternalSubtitles(
    scope: CoroutineScope,
    controller: TrackController,
    subtitleAddons: List<Addon>,
    contentType: String,
    contentId: String,
    extra: Map<String, String>,
    addonNameByUrl: MutableMap<String, String>,
) {
    // The buffer is unlimited, so a sending job never suspends waiting for this collector.
    val channel = Channel<List<ExternalTrack>>(Channel.UNLIMITED)
    subtitleAddons.forEachIndexed { idx, addon ->
        scope.launch {
            playerLibrarySaveStreamIndex(
                controller,
                addon,
                contentType,
                contentId,
                extra,
                addonNameByUrl,
                channel,
                idx,
            )
        }
    }
    val accumulated = mutableListOf<ExternalTrack>()
    val expected = subtitleAddons.size
    // One batch is received per addon, in arrival order rather than addon order. With no addons,
    // nothing is received and the published tracks are left as they were.
    repeat(expected) {
        val newBatch = channel.receive()
        accumulated.addAll(newBatch)
        // A copy is published each time, so batches of 3 then 2 emit lists of 3 then 5.
        controller._externalTracks.value = accumulated.toList()
    }
    channel.close()
}
