package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.domain.stremio.Subtitle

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
    val channel = Channel<List<Subtitle>>(Channel.UNLIMITED)
    subtitleAddons.forEachIndexed { idx, addon ->
        scope.launch {
            fetchAddonSubtitles(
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
    val accumulated = mutableListOf<Subtitle>()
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

/**
 * Fetches [addon]'s subtitles for the content and sends them, tagged with the addon's position and
 * name, as one batch; a failed fetch sends an empty batch so the collector still gets one per addon.
 */
internal suspend fun fetchAddonSubtitles(
    controller: TrackController,
    addon: Addon,
    contentType: String,
    contentId: String,
    extra: Map<String, String>,
    addonNameByUrl: MutableMap<String, String>,
    channel: Channel<List<Subtitle>>,
    idx: Int,
) {
    val name = addonNameByUrl.getOrPut(addon.url) { AddonRepository.displayName(addon) }
    val subtitles = controller.addonRepository.fetchSubtitles(addon.url, contentType, contentId, extra)
        .getOrNull()?.subtitles.orEmpty()
    channel.send(tagExternalSubtitles(idx, contentId, subtitles).map { it.copy(addonName = name) })
}
