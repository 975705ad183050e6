package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.utils.formatEpisodeCode

// Moved from androidx/core/os/BundleKt.kt (library-named file).

/** The preview with the episode's code and title, overview, release date and runtime laid over it. */
fun MetaPreview.withEpisodeOverlay(video: Video): MetaPreview {
    // The label is the episode code plus the title, separated by a space only when both
    // are present. A blank result becomes null.
    val label = buildString {
        append(formatEpisodeCode(video.season, video.episode, video.seasonRelativeEpisode))
        val title = video.title?.takeUnless { it.isBlank() }
        if (title != null) {
            if (isNotEmpty()) append(" ")
            append(title)
        }
    }.takeUnless { it.isBlank() }
    // The runtime is shown only when positive, truncated to whole minutes: 42.7 gives "42
    // min". Otherwise the preview's runtime is cleared, not kept.
    val runtime = video.runtime?.takeIf { it.toInt() > 0 }?.let { "${it.toInt()} min" }
    return copy(
        description = video.overview ?: description,
        releaseInfo = video.released ?: releaseInfo,
        runtime = runtime,
        episodeTitle = label,
    )
}
