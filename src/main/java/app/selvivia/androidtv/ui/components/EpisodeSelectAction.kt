package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.stremio.Video

/**
 * A simple 0-arg action: invoke [onSelectEpisode] with [video]. Used for both the click and
 * the long-press of an episode card.
 */
class EpisodeSelectAction(
    private val onSelectEpisode: (Video) -> Unit,
    private val video: Video,
) : () -> Unit {
    /**
     * Holding video as a field lets the card invoke this without arguments.
     */
    override fun invoke() {
        onSelectEpisode(video)
    }
}
