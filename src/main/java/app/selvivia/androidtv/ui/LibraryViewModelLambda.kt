/*
 * Derives two views of the library map from the active profile's settings: the candidate items
 * behind the upcoming-episode row, and the ordered continue-watching list. upcomingInputs keeps an
 * item only when at least one of its air-date entries is actionable. It packs those candidates
 * with the air-day flag, the next-episode-only flag and the locale tag for refreshUpcomingItems.
 * continueWatchingList leaves membership to LibraryItem.isInContinueWatching and orders the result
 * by cwSortKey, highest key first.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.parseEpisodeId
import app.selvivia.androidtv.utils.hasReachedAirDateGate

import java.time.Clock

/**
 * Transforms of the library map and the active profile's settings (the R8 lambda class
 * LibraryViewModelLambda: classId 0 built the upcoming inputs, any other value the
 * continue-watching list).
 */
internal fun upcomingInputs(map: Map<String, LibraryItem>, settings: ProfileSettings): UpcomingInputs {
    val show = settings.showUpcomingEpisodes
    val locale = settings.appLocaleTag
    // With upcoming episodes switched off, no candidates are built and both flags are false, but
    // the locale tag is still passed on.
    return if (!show) {
        UpcomingInputs(emptyList(), false, false, locale)
    } else {
        val includeAirDay = settings.todayEpisodeShowsIn == "continue_watching"
        val nextOnly = settings.upcomingScheduleEpisodes == "next_episode_only"
        val candidates =
            map.values.mapNotNull { item ->
                val clock = Clock.systemUTC()
                // Skip items dropped after their last watch.
                if (item.droppedAt > 0L && item.droppedAt >= item.lastWatchedAt) {
                    return@mapNotNull null
                }
                val actions = item.upcomingAirDates ?: return@mapNotNull null
                if (actions.isEmpty()) return@mapNotNull null
                val hasActionable =
                    actions.any { entry ->
                        if (hasReachedAirDateGate(
                                entry.date,
                                includeAirDay,
                                clock
                            )
                        ) {
                            return@any false
                        }
                        val parsed = parseEpisodeId(entry.id)
                        // Season 0 entries never count, while ids that fail to parse still go on
                        // to the watched check.
                        if (parsed != null && parsed.season <= 0) {
                            return@any false
                        }
                        // A series needs some watched ids or watched episodes; any other type
                        // needs a playback offset above zero.
                        if (item.type == "series") {
                            item.watchedIds.isNotEmpty() || item.watchedEpisodeIds.isNotEmpty()
                        } else {
                            item.timeOffset > 0
                        }
                    }
                if (!hasActionable) return@mapNotNull null
                item
            }
        UpcomingInputs(candidates, includeAirDay, nextOnly, locale)
    }
}

internal fun continueWatchingList(map: Map<String, LibraryItem>, settings: ProfileSettings): List<LibraryItem> {
    // Percent settings become fractions, so 85 turns into 0.85.
    val threshold = settings.inProgressPercent / 100f
    val watchedThreshold = settings.watchedPercent / 100f
    val includeAirDay = settings.todayEpisodeShowsIn == "continue_watching"
    return map.values
        .filter {
            // Items pending auto-resurface are hidden unless newly aired episodes are set to show.
            it.isInContinueWatching(
                threshold,
                watchedThreshold,
                includeUnreleased = includeAirDay
            ) &&
                (settings.showNewlyAiredEpisodes || !it.isPendingAutoResurface)
        }.sortedWith(
            compareByDescending { it.cwSortKey },
        )
}
