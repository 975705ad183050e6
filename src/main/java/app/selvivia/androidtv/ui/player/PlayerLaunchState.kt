package app.selvivia.androidtv.ui.player

import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.ContentAdvisory
import app.selvivia.androidtv.domain.stremio.CrewMember
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.Video

/**
 * What the player is launched with: the title and its artwork, the addons that serve its streams,
 * the stream picked so far, and the trailer or autoplay mode. The first 23 parameters are in the
 * order that buildAutoplayLaunchState and the trailer builders pass them.
 */
data class PlayerLaunchState(
    val title: String,
    val subtitle: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val poster: String? = null,
    val itemName: String? = null,
    val transportUrl: String? = null,
    val contentType: String? = null,
    val contentId: String? = null,
    val parentId: String? = null,
    val addonUrls: List<String>? = null,
    val addonNameByUrl: Map<String, String>? = null,
    val currentStream: Stream? = null,
    val videos: List<Video>? = null,
    val autoplayMode: Boolean = false,
    val trailerImdbId: String? = null,
    val trailerSeason: Int? = null,
    val year: Int? = null,
    val creditsCast: List<CastMember>? = null,
    val creditsCrew: List<CrewMember>? = null,
    val metaPreview: MetaPreview? = null,
    val originalLanguage: String? = null,
    val contentAdvisory: ContentAdvisory? = null,
    val url: String = "",
    val addonUrl: String? = null,
    val streamGroups: List<AddonStreamGroup> = emptyList(),
    val preferredAutoplayAddonUrl: String? = null,
    val addonUrlForSubtitles: String? = null,
    val currentEpisodeId: String? = null,
    val startFromBeginning: Boolean = false,
    val randomMode: Boolean = false,
    val forceStreamPicker: Boolean = false,
    val forceAutoplay: Boolean = false,
    val cwAutoplay: Boolean = false,
) {
    /** A trailer launch is the one that names the title whose trailer plays. */
    val isTrailer: Boolean get() = trailerImdbId != null

    /** Every stream of every addon group, flattened in group order; stream indexes count in it. */
    val allStreams: List<Stream> get() = streamGroups.flatMap { group -> group.streams.filterIsInstance<Stream>() }
}
