/*
 * Tests series progress against a fixed clock: which episode is next, how marking one watched
 * moves the library cursor, and how an episode that has not aired yet affects Continue Watching. A
 * fixed clock keeps the released and unreleased checks stable across runs.
 */
package app.selvivia.androidtv.domain

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.model.UpcomingAirDate
import app.selvivia.androidtv.domain.model.findNextAvailableEpisode
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import app.selvivia.androidtv.domain.series.SeriesProgressMutator
import app.selvivia.androidtv.domain.stremio.Video
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SeriesProgressTest {
    private val clock = Clock.fixed(Instant.parse("2024-06-10T12:00:00Z"), ZoneOffset.UTC)
    /**
     * The list is deliberately out of order and holds a season 0 special, and S1E3 is released
     * after the clock.
     */
    private val videos = listOf(
        Video(id = "tt1:1:2", season = 1, episode = 2, released = "2024-01-08T00:00:00.000Z"),
        Video(id = "tt1:0:1", season = 0, episode = 1, released = "2023-12-01T00:00:00.000Z"),
        Video(id = "tt1:1:1", season = 1, episode = 1, released = "2024-01-01T00:00:00.000Z"),
        Video(id = "tt1:1:3", season = 1, episode = 3, released = "2024-07-01T00:00:00.000Z"),
    )

    @Test fun nextEpisodeFollowsSeasonOrderSkipsSpecialsAndStopsAtUnreleased() {
        // With no cursor, the next episode is S1E1, not the earlier-released special, so order
        // comes from season and episode and specials are skipped.
        assertEquals("tt1:1:1", findNextAvailableEpisode(videos, null, clock)?.id)
        assertEquals("tt1:1:2", findNextAvailableEpisode(videos, "tt1:1:1", clock)?.id)
        // After S1E2 comes S1E3, which is unreleased, so there is none; an id not in the list also
        // gives null.
        assertNull(findNextAvailableEpisode(videos, "tt1:1:2", clock))
        assertNull(findNextAvailableEpisode(videos, "tt9:9:9", clock))
    }

    @Test fun markingAnEpisodeWatchedMovesTheCursorToTheNextOne() {
        // A nonzero timeOffset on the current episode is what makes the unmarked item IN_PROGRESS,
        // as the last assertion shows.
        val item = LibraryItem(imdbId = "tt1", type = "series", name = "Show", poster = null, currentVideoId = "tt1:1:1", timeOffset = 600)
        val updated = SeriesProgressMutator.markEpisodeWatched(item, "tt1:1:1", videos, clock)

        assertEquals("tt1:1:2", updated.currentVideoId)
        assertEquals(listOf("tt1:1:1"), updated.watchedIds)
        val state = seriesPlaybackState(updated)!!
        assertEquals(SeriesState.NEXT_UP, state.state)
        assertEquals("S1E2", state.episodeLabel)
        assertEquals(SeriesState.IN_PROGRESS, seriesPlaybackState(item)!!.state)
    }

    /**
     * The current episode's listed air date is the clock's own day, so it counts as unreleased
     * here.
     */
    @Test fun anEpisodeAiringLaterKeepsTheSeriesOutOfContinueWatching() {
        val item = LibraryItem(
            imdbId = "tt1", type = "series", name = "Show", poster = null,
            currentVideoId = "tt1:1:3", timeOffset = 1, lastWatchedAt = 5,
            upcomingAirDates = listOf(UpcomingAirDate("tt1:1:3", "2024-06-10")),
        )
        assertFalse(item.isInContinueWatching(0.05f, 0.9f, includeUnreleased = false, clock = clock))
        // The same item is in Continue Watching only when unreleased episodes are allowed.
        assertTrue(item.isInContinueWatching(0.05f, 0.9f, includeUnreleased = true, clock = clock))
    }
}
