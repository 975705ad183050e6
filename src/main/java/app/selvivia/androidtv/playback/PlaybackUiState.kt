/*
 * Holds one immutable snapshot of playback screen state: item metadata, Media3 track formats and
 * decoder details, addon stream choices, credits and episode navigation. Being a data class, it
 * gives field-by-field equality and copy() for building a changed snapshot.
 */
package app.selvivia.androidtv.playback

import androidx.media3.common.Format
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.CrewMember
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.ui.player.DecoderVideoMetadata

/**
 * Stream, group, addon URL and episode lists are non-null, so an empty list means none. The
 * credits lists are nullable, so null can be told apart from an empty list. addonNameByUrl is
 * keyed by addon URL strings.
 */
data class PlaybackUiState(
    val subtitle: String?,
    val logo: String?,
    val itemName: String?,
    val videoFormat: Format?,
    val audioFormat: Format?,
    val videoSizeBytes: Long?,
    val decoderMetadata: DecoderVideoMetadata?,
    val nextEpisodeEnabled: Boolean,
    val nextEpisodeIsRandom: Boolean,
    val availableStreams: List<Stream>,
    val currentStream: Stream?,
    val currentAddonUrl: String?,
    val streamGroups: List<AddonStreamGroup>,
    val isLoadingMoreStreams: Boolean,
    val streamsRefreshable: Boolean,
    val addonUrls: List<String>,
    val addonNameByUrl: Map<String, String>,
    val preferredAutoplayAddonUrl: String?,
    val streamsContextLine: String?,
    val pendingEpisodePickerActive: Boolean,
    val hideControlRow: Boolean,
    val isLive: Boolean,
    val creditsCast: List<CastMember>?,
    val creditsCrew: List<CrewMember>?,
    val scopedCast: List<CastMember>?,
    val scopedCrew: List<CrewMember>?,
    val infoPreview: MetaPreview?,
    val showEpisodesButton: Boolean,
    val episodeVideos: List<Video>,
    /** videoId of the episode that is currently loaded. */
    val currentVideoId: String?,
    val episodesLibraryKey: String?,
)
