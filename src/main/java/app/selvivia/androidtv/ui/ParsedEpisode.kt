/*
 * Pairs a season and episode number with an upcoming air-date entry.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.UpcomingAirDate

data class ParsedEpisode(val season: Int, val episode: Int, val entry: UpcomingAirDate)
