/*
 * Returns, on each call, a value read fresh from the controller's session launch state, chosen by
 * the kind fixed at construction. Depending on kind, that value is the content id, the next video,
 * an id-and-type pair, an id/stream/next-video triple, or series episode coordinates.
 */
package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.model.ParsedEpisodeId
import app.selvivia.androidtv.domain.model.parseEpisodeId
import app.selvivia.androidtv.domain.stremio.Video

internal class EpisodeFlowControllerLambda(
    private val controller: EpisodeFlowController,
    private val kind: Int,
) : Function0<Any?> {
    public override operator fun invoke(): Any? {
        // Kinds 0, 3, 6, 7 and 9 repeat the fallback below, so any unlisted kind also yields the
        // content id.
        when (kind) {
            0 -> return controller.session.launchState.contentId
            1 -> {
                val launchState = controller.session.launchState
                // currentStream may be null, so the URL slot can be null even when a content id is
                // present.
                return Triple(
                    launchState.contentId,
                    launchState.currentStream?.url,
                    controller.getNextVideo()?.id,
                )
            }
            2 -> return controller.getNextVideo()
            3 -> return controller.session.launchState.contentId
            4 -> {
                val launchState = controller.session.launchState
                return Pair(launchState.contentId, launchState.contentType)
            }
            5 -> {
                // IMDb base id, season and episode of the current series episode,
                // preferring the numbering of the matching displayed video
                val launchState = controller.session.launchState
                val contentType: String? = launchState.contentType
                val contentId: String? = launchState.contentId
                val displayedVideos: List<Video> = launchState.videos.orEmpty()
                val current: ParsedEpisodeId? =
                    if (contentType == "series" && contentId != null) parseEpisodeId(contentId) else null
                // Non-series content, a null id, an id parseEpisodeId rejects, or a base id not
                // starting with tt all yield null.
                return if (current != null && current.baseId.startsWith("tt")) {
                    val displayedCurrent: Video? = displayedVideos.firstOrNull { it.id == contentId }
                    // Episode falls back from a positive seasonRelativeEpisode to the video's
                    // episode, then to the parsed one: relative 0 with episode 14 gives 14,
                    // relative 3 gives 3.
                    Triple(
                        current.baseId,
                        displayedCurrent?.season ?: current.season,
                        displayedCurrent?.seasonRelativeEpisode?.takeIf { it > 0 } ?: displayedCurrent?.episode ?: current.episode,
                    )
                } else {
                    null
                }
            }
            6 -> return controller.session.launchState.contentId
            7 -> return controller.session.launchState.contentId
            8 -> return controller.getNextVideo()
            9 -> return controller.session.launchState.contentId
        }
        return controller.session.launchState.contentId
    }
}
