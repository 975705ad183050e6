package app.selvivia.androidtv.ui

import androidx.compose.ui.unit.parseEpisodeId

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.utils.hasReachedAirDateGate

import java.time.Clock

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * One suspend body serves three transforms of a map and settings. classId 0 builds upcoming
 * inputs, 1 pairs the two values and any other value builds the continue-watching list.
 */
class LibraryViewModelLambda(
    arity: Int,
    completion: Continuation<Any?>?,
    val classId: Int,
) : SuspendLambda(arity, completion),
    Function3<Map<String, LibraryItem>, ProfileSettings, Continuation<Any?>, Any?> {
    var map: Map<String, LibraryItem>? = null
    var settings: ProfileSettings? = null

    override fun invoke(
        itemMap: Map<String, LibraryItem>,
        profileSettings: ProfileSettings,
        continuation: Continuation<Any?>,
    ): Any? {
        // Each call gets a fresh instance, so the map and settings it reads belong to that call
        // alone.
        val lambda = LibraryViewModelLambda(3, continuation, classId)
        lambda.map = itemMap
        lambda.settings = profileSettings
        return lambda.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (classId) {
            0 -> {
                val map = map!!
                val settings = settings!!
                // Rethrows if the body was resumed with a failure.
                result.getOrThrow()
                val show = settings.showUpcomingEpisodes
                val locale = settings.appLocaleTag
                // With upcoming disabled, both flags are false and there are no candidates, but
                // the locale is still passed through.
                if (!show) {
                    LibraryViewModel.UpcomingInputs(emptyList(), false, false, locale)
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
                            // Items with null or empty air dates never qualify.
                            val actions = item.upcomingAirDates ?: return@mapNotNull null
                            if (actions.isEmpty()) return@mapNotNull null
                            // An entry qualifies if its date has not passed the air-date gate, its
                            // season is not 0, and the item shows progress: any watched id for a
                            // series, a positive time offset otherwise.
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
                                    // Ids that fail to parse are kept here.
                                    if (parsed != null && parsed.season <= 0) {
                                        return@any false
                                    }
                                    if (item.type == "series") {
                                        item.watchedIds.isNotEmpty() || item.watchedEpisodeIds.isNotEmpty()
                                    } else {
                                        item.timeOffset > 0
                                    }
                                }
                            if (!hasActionable) return@mapNotNull null
                            item
                        }
                    LibraryViewModel.UpcomingInputs(candidates, includeAirDay, nextOnly, locale)
                }
            }

            1 -> {
                val map = map!!
                val settings = settings!!
                result.getOrThrow()
                Pair(map, settings)
            }

            else -> {
                val map = map!!
                val settings = settings!!
                result.getOrThrow()
                // Percent settings become fractions, e.g. 90 becomes 0.9.
                val threshold = settings.inProgressPercent / 100f
                val watchedThreshold = settings.watchedPercent / 100f
                val includeAirDay = settings.todayEpisodeShowsIn == "continue_watching"
                map.values
                    .filter {
                        it.isInContinueWatching(
                            threshold,
                            watchedThreshold,
                            includeAirDayEpisodes = includeAirDay
                        ) &&
                            (settings.showNewlyAiredEpisodes || !it.isPendingAutoResurface())
                    }.sortedWith(
                        compareByDescending { it.getCwSortKey() },
                    )
            }
        }
}
