/*
 * Holds per-profile playback and subtitle-style preferences, every field defaulted, so
 * deserializing missing keys still yields complete settings; player controls start from the shared
 * default list.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/** Per-profile video playback / subtitle styling settings. */
@Serializable
data class ProfileSettings(
    val playback: PlaybackPrefs = PlaybackPrefs(),
    val subtitleStyle: SubtitleStylePrefs = SubtitleStylePrefs(),
    val autoPlayNext: Boolean = false,
    val autoPlayCountdown: Int = 5,
    val resumePlayback: Boolean = true,
    val autoSelectStreams: Boolean = false,
    val playerControls: List<PlayerControlEntry> = DEFAULT_PLAYER_CONTROLS,
) {
    /**
     * Empty, but gives ProfileSettings.Companion a receiver for extension members.
     */
    companion object
}
