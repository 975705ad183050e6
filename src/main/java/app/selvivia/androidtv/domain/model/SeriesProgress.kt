package app.selvivia.androidtv.domain.model

import app.selvivia.androidtv.domain.stremio.Video

// Sort keys used by findNextAvailableEpisode: season first, then episode.
private val seasonSelector: (Video) -> Int = { it.season }

/**
 * Secondary key; it only orders videos within the same season.
 */
private val episodeSelector: (Video) -> Int = { it.episode }
