/*
 * Turns a stream chosen by the user into playback changes, as two function objects over a shared
 * PlaybackFacade. Both send external streams to an injected addon-action callback and drop streams
 * that are not directly playable. The in-playback handler either loads a stream for a pending
 * episode pick or swaps the current media while keeping its position. The initial handler only
 * records the choice in the launch state and the library and closes the picker. Each path keeps
 * the global _state and session.launchState pointing at the same new copy.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.domain.model.resolveLibraryKey
import app.selvivia.androidtv.domain.stream.buildLastStream
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.streamKey
import app.selvivia.androidtv.playback.AddonActionCloseMode
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.loadStreamMediaItem
import app.selvivia.androidtv.playback.pickedStreamIndex
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.utils.AppLog

/**
 * Stream picked during playback: external streams go to the addon action handler, a pending
 * episode pick switches to that episode, otherwise the current media is swapped in place.
 */
class StreamChoiceHandler(
    private val ctx: PlaybackFacade,
    private val fullRestartHandler: (
        Stream,
        String,
        AddonActionCloseMode,
    ) -> Unit,
) : (Stream, String) -> Unit {
    override fun invoke(
        stream: Stream,
        addonUrl: String,
    ) {
        // External streams leave this handler entirely; StayOpen is passed here, whereas the
        // initial picker passes BackOnClose.
        if (stream.streamType == "external") {
            fullRestartHandler(stream, addonUrl, AddonActionCloseMode.StayOpen)
            return
        }
        val streamUrl = stream.url
        // This runs before the null-url check, so unplayable picks are logged even when they carry
        // no url.
        if (!stream.isDirectPlayable()) {
            AppLog.w(
                "StreamPicker",
                "Ignored non-playable stream click: type=${stream.streamType} name=\"${stream.name}\" infoHash=${stream.infoHash?.take(16)} ytId=${stream.ytId} externalUrl=${stream.externalUrl?.take(80)}",
                null,
            )
            return
        }
        if (streamUrl == null) return
        val episode = ctx.episodeFlow._pendingEpisodePicker.value
        // The picker flag is cleared before anything else, so a missing episode id or player still
        // consumes the pick without loading anything.
        if (episode != null) {
            // The pick belongs to another episode: load it with the picked stream.
            ctx.episodeFlow._pendingEpisodePicker.value = null
            val targetVideo = episode.targetVideo
            val streams = episode.targetStreamGroup.streams

            val st = ctx.episodeFlow.session.launchState
            val epId = targetVideo.id
            if (epId != null) {
                val player = ctx.episodeFlow.session.player.value
                if (player != null) {
                    val tag = formatEpisodeSubtitle(targetVideo)
                    // A blank or missing addon name falls back to a name derived from the addon
                    // URL.
                    val addonNameForGroup = st.addonNameByUrl?.get(addonUrl)?.ifBlank { null }
                            ?: AddonRepository.displayNameFromUrl(addonUrl)
                    // streamGroups is narrowed to the single group from the target episode, so
                    // later stream indexes refer to that list.
                    val epLaunchState = st.copy(
                        url = streamUrl,
                        title = tag,
                        currentEpisodeId = epId,
                        currentStream = stream,
                        addonUrl = addonUrl,
                        streamGroups = listOf(
                            app.selvivia.androidtv.domain.model.AddonStreamGroup(
                                addonUrl,
                                addonNameForGroup,
                                streams,
                            ),
                        ),
                    )
                    _state = epLaunchState
                    ctx.episodeFlow.session.launchState = epLaunchState
                    ctx.attemptController._episodeArrivedViaSwap.value = true
                    ctx.episodeFlow.consecutiveAutoAdvanceCount.value = 0
                    // Falls back to index 0 when the stream is not found in the group by equality.
                    val switchIdx = streams.indexOf(stream).takeIf { it >= 0 } ?: 0
                    ctx.episodeFlow.session.switchStream(switchIdx)
                    ctx.attemptController.onStreamSwitch()
                    ctx.trackController.clearSubtitles()
                    ctx.episodeFlow.pendingLoadLog.set(true)
                    val error = loadStreamMediaItem(
                        player = player,
                        context = ctx.context,
                        diagnosticReporter = ctx.diagnosticReporter,
                        url = epLaunchState.url,
                        playerState = epLaunchState,
                    )
                    if (error == null) {
                        player.prepare()
                        player.play()
                    } else {
                        ctx.attemptController.onStreamLoadFailed(error)
                    }
                    // Starts a fresh attempt at position 0 even when loading failed, clearing
                    // skipped streams for the new episode.
                    ctx.attemptController.beginAttempt(0L, clearSkipped = true)
                    // Content type defaults to empty; the library only learns the current episode
                    // when a key resolves.
                    val libKey = resolveLibraryKey(epId, st.contentType.orEmpty(), st.parentId)
                    if (libKey != null) {
                        ctx.libraryViewModel.setCurrentEpisode(
                            libKey, epId, targetVideo.title, targetVideo.episodeId,
                        )
                    }
                }
            }
            return
        }
        // Picking the stream already playing does nothing, which avoids a needless stop and
        // reload.
        if (streamUrl == ctx.session.launchState.url) return

        val newIndex = pickedStreamIndex(addonUrl, streamUrl, ctx.session.launchState.streamGroups)
        ctx.session.switchStream(newIndex)
        ctx.attemptController.onStreamSwitch()

        // Without a player the stream index has already switched, but the launch state keeps the
        // old url.
        val player = ctx.session.player.value ?: return
        // Position is read and progress saved before stop, because stop and clearing the items
        // would lose it.
        val currentPos = player.currentPosition
        ctx.progressTracker.saveProgress(player, "start")

        // Swap the media in place and resume at the same position.
        player.stop()
        player.clearMediaItems()

        val newLs = ctx.session.launchState.copy(
            url = streamUrl,
            addonUrl = addonUrl,
            currentStream = stream,
        )
        _state = newLs
        ctx.session.launchState = newLs
        ctx.diagnostics.pendingLoadLog.set(true)

        val error = loadStreamMediaItem(
            player = player,
            context = ctx.context,
            diagnosticReporter = ctx.diagnosticReporter,
            url = streamUrl,
            playerState = newLs,
        )
        if (error == null) {
            player.prepare()
            // The seek comes after prepare so the new media resumes where the old one was, for
            // example at 754000 ms.
            player.seekTo(currentPos)
            player.play()
        } else {
            ctx.attemptController.onStreamLoadFailed(error)
        }
        // Unlike an episode switch, skipped streams are kept and the attempt starts at the saved
        // position.
        ctx.attemptController.beginAttempt(currentPos, clearSkipped = false)
    }
}

/**
 * Stream picked in the initial stream picker: external streams go to the addon action handler,
 * playable ones become the launch stream and are remembered in the library.
 */
class InitialStreamChoiceHandler(
    private val ctx: PlaybackFacade,
    private val addonActionHandler: (
        Stream,
        String,
        AddonActionCloseMode,
    ) -> Unit,
) : (Stream, String) -> Unit {
    override fun invoke(
        stream: Stream,
        addonUrl: String,
    ) {
        if (stream.streamType == "external") {
            // The picker is hidden before handing off, and BackOnClose is passed to the addon
            // action.
            ctx.streamResolver._showInitialStreamPicker.value = false
            addonActionHandler(stream, addonUrl, AddonActionCloseMode.BackOnClose)
            return
        }
        if (!stream.isDirectPlayable()) {
            AppLog.w(
                "StreamPicker",
                "Ignored non-playable stream click: type=${stream.streamType} name=\"${stream.name}\" infoHash=${stream.infoHash?.take(16)} ytId=${stream.ytId} externalUrl=${stream.externalUrl?.take(80)}",
                null,
            )
            return
        }
        val streamUrl = stream.url ?: return

        val newIndex = pickedStreamIndex(addonUrl, streamUrl, ctx.session.launchState.streamGroups)
        ctx.session.switchStream(newIndex)
        ctx.attemptController.onStreamSwitch()

        val contentId = ctx.session.launchState.contentId
        val contentType = ctx.session.launchState.contentType
        // The choice is only saved when both content id and type are known; the index is the one
        // just switched to.
        if (contentId != null && contentType != null) {
            val streamKey = streamKey(stream)
            val parentId = ctx.session.launchState.parentId
            val lastStream = buildLastStream(stream, contentId, false)
            ctx.libraryViewModel.saveStreamIndex(
                contentId, contentType, parentId, newIndex, streamKey, lastStream,
            )
        }

        val newLs = ctx.session.launchState.copy(
            url = streamUrl,
            addonUrl = addonUrl,
            currentStream = stream,
        )
        _state = newLs
        ctx.session.launchState = newLs
        // The player is not touched here; the chosen url is only recorded in the launch state and
        // as the autoplay url.
        ctx.session.updateAutoplayUrl(streamUrl)
        ctx.streamResolver._showInitialStreamPicker.value = false
    }
}
