package app.selvivia.androidtv.playback

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.Subtitle

/**
 * Builds the [MergeKey] for the subtitle merge of `TrackController`: the
 * player's embedded text tracks, the external tracks, whether the track list is
 * known, whether external subtitles are loaded for the current episode, the
 * selected audio language and the subtitle preferences.
 */
internal class SubtitleMergeKeyBuilder(private val controller: app.selvivia.androidtv.playback.TrackController) {
    /**
     * Transform of the `combine` over the current tracks, the external tracks,
     * the playback state, the loaded-state flow and the profile settings;
     * [loadedState] is not used.
     */
    suspend fun build(
        trackInfo: Pair<Tracks, Int>,
        externalTracks: List<Subtitle>,
        playbackState: Int,
        loadedState: Pair<*, *>,
        settings: ProfileSettings,
    ): MergeKey {
        val tracks = trackInfo.first
        // pos is not used to build the track list and goes into the key unchanged.
        val pos = trackInfo.second
        // Embedded text tracks come from the player's current `tracks`.
        val embedded = buildList {
            // groupIndex counts every group, not only text ones, so the ids match positions in
            // tracks.groups. For example, with groups audio, video, text the first text track gets
            // "embedded:2:0".
            for ((groupIndex, group) in tracks.groups.withIndex()) {
                if (group.mediaTrackGroup.type != C.TRACK_TYPE_TEXT) continue
                for (trackIndex in 0 until group.length) {
                    val fmt = group.getTrackFormat(trackIndex)
                    // The forced flag or a label containing "forced" in any case marks the track
                    // as forced.
                    val isForced =
                        (fmt.selectionFlags and C.SELECTION_FLAG_FORCED) != 0 ||
                            (fmt.label?.lowercase()?.contains("forced") == true)
                    // Either a caption or sound-description role flag, or a matching label
                    // substring, marks the track as hearing impaired.
                    val isHi = run {
                        val isHearingImpaired =
                            (fmt.roleFlags and C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0 ||
                                (fmt.roleFlags and C.ROLE_FLAG_CAPTION) != 0
                        val roleHint =
                            fmt.label?.lowercase()?.let { l ->
                                l.contains("sdh") || l.contains("cc") || l.contains("hearing impaired") || l.contains("closed caption")
                            } ==
                                true
                        isHearingImpaired || roleHint
                    }
                    val isCommentary =
                        (fmt.roleFlags and C.ROLE_FLAG_COMMENTARY) != 0 ||
                            (fmt.label?.lowercase()?.contains("commentary") == true)
                    // A track with no language gets "und", the BCP 47 code for an undetermined
                    // language.
                    val rawLang = fmt.language ?: "und"
                    // Only "pt" or "por" with a label naming Brazil or Brasil becomes "pt-BR".
                    // Every other code is kept exactly as given.
                    val normalized =
                        if (rawLang.lowercase() in listOf("pt", "por") &&
                            (
                                fmt.label
                                    ?.lowercase()
                                    ?.contains("brazil") == true ||
                                    fmt.label?.lowercase()?.contains("brasil") == true
                                )
                        ) {
                            "pt-BR"
                        } else {
                            rawLang
                        }
                    add(
                        Subtitle(
                            id = "embedded:$groupIndex:$trackIndex",
                            lang = normalized,
                            isForced = isForced,
                            isHearingImpaired = isHi,
                            isCommentary = isCommentary,
                            name = fmt.label?.takeIf { it.isNotBlank() },
                        ),
                    )
                }
            }
        }
        // The track list counts as known once it has groups, or once the player is
        // ready with no tracks at all.
        val tracksKnown =
            tracks.groups.isNotEmpty() || (tracks == Tracks.EMPTY && playbackState >= Player.STATE_READY)
        val externalsLoadedForKey = controller.externalSubtitlesLoaded.get(controller.episodeKey())
        // Language of the selected audio track, reduced to a BCP 47 tag where known.
        val audioGroup =
            tracks.groups.firstOrNull { group ->
                group.mediaTrackGroup.type == C.TRACK_TYPE_AUDIO &&
                    (0 until group.length).any { group.isTrackSelected(it) }
            }
        // The first audio group with a selected track is used. first cannot fail because that
        // group was chosen for having a selection. If no BCP 47 tag is found, the code is cut at
        // the first "-" or "_", so "en-US" becomes "en". A null language stays null.
        val audioLanguage =
            audioGroup?.let { group ->
                val selectedIndex = (0 until group.length).first { group.isTrackSelected(it) }
                val language = group.getTrackFormat(selectedIndex).language
                language?.let { Languages.bcp47TagForTrackCode(it) }
                    ?: language?.substringBefore("-")?.substringBefore("_")
            }
        val prefs = SubtitlePrefs(settings.preferredSubtitleLanguage, settings.secondarySubtitleLanguage, settings.subtitlesOnlyForForeignAudio)
        return MergeKey(embedded, externalTracks, tracksKnown, externalsLoadedForKey, pos, audioLanguage, prefs)
    }
}
