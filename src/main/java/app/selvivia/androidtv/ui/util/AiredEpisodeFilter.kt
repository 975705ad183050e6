package app.selvivia.androidtv.ui.util

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.utils.isFutureRelease

// An episode counts as aired when it has no release date or the date is not in the future.
object AiredEpisodeFilter : (Video) -> Boolean
{
    // Undated videos count as aired; isFutureRelease only sees non-null dates.
    override fun invoke(video: Video) =
    video.released == null || !isFutureRelease(
        released = video.released
    )
}
