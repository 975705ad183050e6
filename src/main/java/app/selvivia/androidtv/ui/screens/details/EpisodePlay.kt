package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.Video

/** An episode that was played, with the time it was played. */
data class EpisodePlay(val video: Video, val playedAt: Long)
