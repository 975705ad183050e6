/*
 * Rebuilds the upcoming list held in _upcomingItems from the candidates that upcomingInputs
 * selected. The candidates are resolved in one batch through cwEnrichmentRepository for names,
 * backgrounds and episode videos. Each series then becomes one item per air date and season, and
 * each other item becomes one item for its first remaining air date. The result is sorted by
 * release date and capped at 50. lastLocaleTag persists across calls, so a change of locale clears
 * the list before the suspending resolve; toCwNeed builds the per-item request for that resolve.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.data.CwNeed
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.parseEpisodeId

import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.utils.hasReachedAirDateGate

import app.selvivia.androidtv.utils.formatEpisodeCode

import java.time.Clock

import kotlin.jvm.internal.Ref

suspend fun LibraryViewModel.refreshUpcomingItems(
    inputs: UpcomingInputs,
    lastLocaleTag: Ref.ObjectRef<String?>,
) {
    val state = _upcomingItems
    val candidates = inputs.candidates
    val cwIncludesAirDayItems = inputs.cwIncludesAirDayItems
    val nextEpisodeOnly = inputs.nextEpisodeOnly
    val localeTag = inputs.localeTag
    // With no candidates, the list is cleared and the repository call is skipped.
    if (candidates.isEmpty()) {
        state.value = emptyList()
        return
    }
    // Clearing here, before the resolve suspends, keeps labels in the old locale off the screen;
    // when the locale is unchanged, the old list stays until it is replaced.
    if (localeTag != lastLocaleTag.element) {
        state.value = emptyList()
    }
    lastLocaleTag.element = localeTag
    val needs = candidates.map { it.toCwNeed(true) }
    // Results are looked up by imdbId; an item with no entry gets a null name, a null background
    // and no episode videos.
    val siblingMap = cwEnrichmentRepository.resolve(needs, "upcoming", null)
    val items = mutableListOf<UpcomingItem>()
    for (libItem in candidates) {
        val sibling = siblingMap[libItem.imdbId]
        val background = sibling?.background
        val siblingVideos = sibling?.videos ?: emptyList()
        // The gate is checked again against the current time, so an entry that has aired since
        // upcomingInputs ran is dropped; the !! relies on upcomingInputs passing only items that
        // have air dates.
        val airDates =
            libItem.upcomingAirDates!!.filter { entry ->
                !hasReachedAirDateGate(entry.date, cwIncludesAirDayItems, clock = Clock.systemUTC())
            }
        val itemUpcoming =
            if (libItem.type == "series") {
                val seriesName = sibling?.name
                val baseImdbId = libItem.imdbId
                val parsed = mutableListOf<ParsedEpisode>()
                for (entry in airDates) {
                    val parsedEntry = parseEpisodeId(entry.id)
                    // Unlike upcomingInputs, this step drops entries with unparseable ids, along
                    // with season 0 entries.
                    if (parsedEntry != null && parsedEntry.season > 0) {
                        parsed.add(ParsedEpisode(parsedEntry.season, parsedEntry.episode, entry))
                    }
                }
                // Episodes of one season airing on the same date collapse into one item. For
                // example, S2 E3, E4 and E5 on one date give the label "S02E03-E05" and an id
                // ending ":2:3-5".
                val episodesByDateAndSeason = mutableMapOf<Pair<String, Int>, MutableList<ParsedEpisode>>()
                for (ep in parsed) {
                    episodesByDateAndSeason
                        .getOrPut(Pair(ep.entry.date, ep.season)) { mutableListOf() }
                        .add(ep)
                }
                val season0Episodes =
                    episodesByDateAndSeason.map { (key, seasonEpisodes) ->
                        val date = key.first
                        val season = key.second
                        val sortedEpisodes = seasonEpisodes.sortedBy { it.episode }
                        val firstEp = sortedEpisodes.first().episode
                        val lastEp = sortedEpisodes.last().episode
                        val paddedSeason = season.toString().padStart(2, '0')
                        val isSingleEpisode = firstEp == lastEp
                        // Only a single episode is matched to a video; a range gets a null
                        // episodeVideo.
                        val matchingVideo = if (isSingleEpisode) siblingVideos.firstOrNull { it.season == season && it.episode == firstEp } else null
                        val anchorCode =
                            if (isSingleEpisode) {
                                formatEpisodeCode(season, firstEp, matchingVideo?.seasonRelativeEpisode)
                            } else {
                                "S${paddedSeason}E${firstEp.toString().padStart(2, '0')}-E${lastEp.toString().padStart(2, '0')}"
                            }
                        val synthesizedId = if (isSingleEpisode) "$baseImdbId:$season:$firstEp" else "$baseImdbId:$season:$firstEp-$lastEp"
                        UpcomingItem(
                            libraryItem = libItem,
                            itemId = synthesizedId,
                            releaseDate = date,
                            label = anchorCode,
                            backgroundUrl = background,
                            resolvedName = seriesName,
                            episodeVideo = matchingVideo,
                        )
                    }
                // Keeps one item per series: the earliest releaseDate, with ties broken by label
                // and then by itemId.
                if (nextEpisodeOnly) {
                    listOfNotNull(
                        season0Episodes.minWithOrNull(
                            compareBy<UpcomingItem> { it.releaseDate }
                                .thenBy { it.label ?: "" }
                                .thenBy { it.itemId },
                        ),
                    )
                } else {
                    season0Episodes
                }
            } else {
                // Non-series items take the first remaining entry in list order, not the one with
                // the earliest date.
                val earliest = airDates.firstOrNull()
                if (earliest != null) {
                    listOf(
                        UpcomingItem(
                            libraryItem = libItem,
                            itemId = earliest.id,
                            releaseDate = earliest.date,
                            label = null,
                            backgroundUrl = background,
                            resolvedName = sibling?.name,
                            episodeVideo = null,
                        ),
                    )
                } else {
                    emptyList()
                }
            }
        items.addAll(itemUpcoming)
    }
    // sortedBy is stable, so items with equal release dates keep their candidate order before only
    // the first 50 are kept.
    val sorted = items.sortedBy { it.releaseDate }
    val capped = sorted.take(50)
    state.value = capped
}

// Moved from coil/size/Dimension.kt (library-named file).
fun LibraryItem.toCwNeed(isDismissed: Boolean): CwNeed {
  // A series registers its current video id, its current episode id as text, and each air date's
  // id and episodeId, with nulls dropped and duplicates removed; any other type registers none.
  // isDismissed passes through unchanged, and refreshUpcomingItems always passes true.
  val registeredVideoIds = if (type == "series") {
      buildList {
          addAll(listOf(currentVideoId, currentEpisodeId?.toString()).filterNotNull())
          upcomingAirDates.forEach { airDate ->
              addAll(listOf(airDate.id, airDate.episodeId?.toString()).filterNotNull())
          }
      }.distinct()
  } else {
      emptyList()
  }
  return CwNeed(
      type,
      imdbId,
      registeredVideoIds,
      isDismissed,
  )
}
