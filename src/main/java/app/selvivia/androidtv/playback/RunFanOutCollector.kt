/*
 * Runs one stream fetch per addon at the same time, gathers every outcome through a channel and
 * merges the returned groups into the session's launch state in configured addon order. After each
 * outcome it may make a one-time choice between showing the stream picker and committing autoplay.
 * If a saved last stream exists, that commit can wait up to 5000 ms for a stream matching it. Once
 * every addon has reported and no choice was made, it falls back to a picker, a drained flag or an
 * error. The resolver's session and state flows are read and written throughout, so collect should
 * run once per fetch run.
 */
package app.selvivia.androidtv.playback

import android.os.SystemClock
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.StreamFetchOutcome
import app.selvivia.androidtv.domain.AddOnError
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.fetchAndReportStreams
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.streamKey
import app.selvivia.androidtv.domain.model.LastStream
import app.selvivia.androidtv.domain.stream.filterByBitrate
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds the inputs of one fetch run; addonUrls gives the display order for groups and responded
 * addons and may differ from the order of streamAddons.
 */
class RunFanOutCollector(
    private val resolver: StreamResolver,
    private val streamAddons: List<Addon>,
    private val addonNameByUrl: Map<String, String>,
    private val contentType: String,
    private val contentId: String,
    private val maxBitrateMbps: Int,
    private val episodeRuntimeDeferred: Deferred<Int?>?,
    private val addonUrls: List<String?>,
) {

    /**
     * Suspends until streamAddons.size outcomes have arrived, because the loop's exit condition
     * counts received outcomes; an empty addon list skips the loop and goes straight to the
     * fallback. scope runs the per-addon fetches and the runtime update.
     */
    suspend fun collect(scope: CoroutineScope) {
        // Unlimited capacity lets fetch coroutines send without suspending while this loop is busy
        // deciding or waiting under a timeout.
        val channel = Channel<StreamFetchOutcome>(capacity = Channel.UNLIMITED)
        val session = resolver.session
        // Null when no launch video has this id, in which case the fetches get no season-relative
        // episode.
        val seasonRelativeEpisode = session.launchState.videos.orEmpty()
            .find { it.id == contentId }?.seasonRelativeEpisode
        val seenAddonUrls = mutableSetOf<String>()
        // Rebuilt from addonUrls on each response, so launch state lists responders in configured
        // order rather than arrival order.
        var respondedAddonUrls: List<String?> = emptyList()

        launchStreamFanOut(
            scope,
            resolver.addonRepository,
            streamAddons,
            addonNameByUrl,
            contentType,
            contentId,
            seasonRelativeEpisode,
            { addonUrl ->
                seenAddonUrls.add(addonUrl)
                respondedAddonUrls = addonUrls.filter { it in seenAddonUrls }
            },
            { outcome -> channel.send(outcome) },
        )
        var aggregatedStreamGroups: List<AddonStreamGroup> = emptyList()

        // A saved stream with neither a filename nor a binge group cannot be matched, so it is
        // dropped and no identity hold can start.
        val awaitingIdentityMatch: LastStream? = resolver.libraryViewModel
            .getSavedLastStream(contentId, contentType, session.launchState.parentId)
            ?.takeIf { it.filename != null || it.bingeGroup != null }
        val completedAddonUrls = mutableSetOf<String>()
        var identityHoldExpired = false
        // -1 means no hold is running; otherwise it is an absolute SystemClock.elapsedRealtime
        // deadline.
        var identityHoldDeadline = -1L
        var receivedCount = 0
        var anySuccess = false
        var decisionMade = false

        // Each addon reports one outcome; while an identity hold runs, waiting is bounded by its deadline.
        while (receivedCount < streamAddons.size) {
            // A null fetch means the hold deadline passed, whether it was already past or the
            // receive timed out.
            val fetch = if (identityHoldDeadline >= 0) {
                val remaining = identityHoldDeadline - SystemClock.elapsedRealtime()
                if (remaining <= 0) null
                else withTimeoutOrNull(remaining) { channel.receive() }
            } else {
                channel.receive()
            }
            if (fetch != null) {
                receivedCount++
                session.updatePendingAddonFetches((session.pendingAddonFetches - 1).coerceAtLeast(0))
                if (fetch.success) anySuccess = true
                completedAddonUrls.add(fetch.addonUrl)
                fetch.group?.let { rawGroup ->
                    val group = if (maxBitrateMbps < 102) {
                        // Runtime is used only if already computed; this never suspends waiting
                        // for it.
                        val runtimeMin = if (episodeRuntimeDeferred?.isCompleted == true)
                            episodeRuntimeDeferred.getCompleted()
                        else null
                        rawGroup.filterByBitrate(maxBitrateMbps, resolver.bitrateRuntimeMin(contentType, contentId, runtimeMin))
                    } else {
                        rawGroup
                    }
                    // A second group from the same addon replaces the first instead of being
                    // appended.
                    aggregatedStreamGroups = insertInAddonOrder(aggregatedStreamGroups, group, addonUrls)
                    session.launchState = session.launchState.copy(
                        addonUrls = respondedAddonUrls.filterNotNull(),
                        addonNameByUrl = addonNameByUrl,
                        streamGroups = aggregatedStreamGroups,
                    )
                }

                // Deciding is skipped while a cached attempt is pending or has succeeded, and no
                // further decision is tried once one succeeds.
                if (
                    !decisionMade &&
                    session.cachedAttempt != CachedAttempt.Pending &&
                    session.cachedAttempt != CachedAttempt.Succeeded
                ) {
                    // Nothing is decided until some direct-playable stream exists; without one,
                    // the run waits for the fallback after the loop.
                    val firstDirectPlay = aggregatedStreamGroups.asSequence()
                        .flatMap { it.streams }.firstOrNull { it.isDirectPlayable() }
                    if (firstDirectPlay != null) {
                        val autoplayFirstStream = resolver.settings.value.autoplayFirstStream
                        val launchState = session.launchState
                        val autoplayEnabled = autoplayFirstStream ||
                                launchState.cwAutoplay ||
                                launchState.forceAutoplay
                        val forcePickerOverride = launchState.forceStreamPicker
                        // Picker path: taken when autoplay is off, or when the picker is forced
                        // even though autoplay is on.
                        if (!autoplayEnabled || forcePickerOverride) {
                            resolver._isAutoplayLoading.value = false
                            // Only the saved filename key is used for preselection; the binge
                            // group plays no part here.
                            val savedKey = awaitingIdentityMatch?.filename
                            val allFlat = aggregatedStreamGroups.flatMap { group -> group.streams.map { group.addonUrl to it } }
                            val preselect = savedKey?.let { key ->
                                allFlat.firstOrNull { it.second.isDirectPlayable() && streamKey(it.second) == key }
                            }
                            if (preselect != null) {
                                resolver._initialPickerStream.value = preselect.second
                                resolver._initialPickerAddonUrl.value = preselect.first
                            }
                            AppLog.w(
                                "AutoplayDebug",
                                "Resume(picker): savedKey=\"$savedKey\" preselect=${preselect != null}",
                                null,
                            )
                            // forceStreamPicker is cleared so the forced picker is consumed by
                            // this one launch.
                            session.launchState = launchState.copy(forceStreamPicker = false)
                            resolver._showInitialStreamPicker.value = true
                            decisionMade = true
                        } else {
                            // True only on the last addon's outcome, which forces a commit attempt
                            // regardless of identity or preferred addon.
                            val allComplete = receivedCount >= streamAddons.size
                            // The saved stream is matched by file key for the same video, or by binge group otherwise.
                            val identityKnown = awaitingIdentityMatch == null || identityHoldExpired || run {
                                val videoId = awaitingIdentityMatch.videoId
                                val filenameAllowed = videoId == null || videoId == contentId
                                val bingeGroupAllowed = videoId == null || videoId != contentId
                                aggregatedStreamGroups.any { group ->
                                    group.streams.any { stream ->
                                        stream.isDirectPlayable() && (
                                            (filenameAllowed && awaitingIdentityMatch.filename != null &&
                                                    streamKey(stream) == awaitingIdentityMatch.filename) ||
                                            (bingeGroupAllowed && awaitingIdentityMatch.bingeGroup != null &&
                                                    stream.behaviorHints?.bingeGroup == awaitingIdentityMatch.bingeGroup)
                                        )
                                    }
                                }
                            }
                            // False while a preferred autoplay addon is set and its outcome has
                            // not arrived yet.
                            val addonAvailable = resolver.preferredAutoplayAddonUrl.value == null ||
                                    resolver.preferredAutoplayAddonUrl.value in completedAddonUrls

                            if (allComplete || (addonAvailable && identityKnown)) {
                                // commitFetchedDecision reports whether it decided; on false, the
                                // next outcome tries again.
                                decisionMade = resolver.commitFetchedDecision()
                                if (decisionMade) resolver._isAutoplayLoading.value = false
                                if (decisionMade) identityHoldDeadline = -1
                            } else if (identityHoldDeadline < 0 && awaitingIdentityMatch != null && !identityKnown) {
                                identityHoldDeadline = SystemClock.elapsedRealtime() + 5000L
                                AppLog.w(
                                    "AutoplayDebug",
                                    "Holding commit for saved-identity match (${session.pendingAddonFetches} pending)",
                                    null,
                                )
                            }
                        }
                    }
                }
            } else {
                // Timeout path: the hold expires either way, and identityHoldExpired makes later
                // checks treat the identity as known.
                val identityReady = resolver.preferredAutoplayAddonUrl.value == null ||
                        resolver.preferredAutoplayAddonUrl.value in completedAddonUrls
                if (identityReady) {
                    AppLog.w("AutoplayDebug", "Identity hold expired (${5000L}ms) — committing best available", null)
                    identityHoldDeadline = -1
                    identityHoldExpired = true
                    decisionMade = resolver.commitFetchedDecision()
                    if (decisionMade) resolver._isAutoplayLoading.value = false
                } else {
                    // No commit here; the next outcome from the preferred addon, or the last
                    // outcome, retries with the identity requirement lifted.
                    AppLog.w("AutoplayDebug", "Identity hold expired (${5000L}ms) — still holding for preferred addon", null)
                    identityHoldDeadline = -1
                    identityHoldExpired = true
                }
            }
        }
        // Closed only after every expected outcome has been received.
        channel.close()

        // Launched rather than awaited, so collect returns without waiting for the runtime.
        episodeRuntimeDeferred?.let { deferred ->
            scope.launch { resolver.updateEpisodeRuntime(deferred, contentId) }
        }

        if (!decisionMade) {
            // A cached attempt owns playback, so only the drained flag is raised and the loading
            // state is left alone.
            if (session.cachedAttempt == CachedAttempt.Pending || session.cachedAttempt == CachedAttempt.Succeeded) {
                resolver.fetchDrained.value = true
                AppLog.w("AutoplayDebug", "Fetch drained while cached attempt active (fetchDrained=true)", null)
            } else {
                // Streams of type external are shown as action cards, which justifies a picker
                // even with nothing directly playable.
                val hasActionCards = aggregatedStreamGroups.any { group ->
                    group.streams.any { it.streamType == "external" }
                }
                if (hasActionCards) {
                    AppLog.w("AutoplayDebug", "No playable streams, but action card(s) present — showing picker", null)
                    session.launchState = session.launchState.copy(forceStreamPicker = false)
                    resolver._showInitialStreamPicker.value = true
                } else {
                    // At least one successful fetch means addons answered with nothing usable;
                    // otherwise every fetch failed.
                    val errorRes = if (anySuccess) R.string.player_error_no_streams else R.string.player_error_all_fetches_failed
                    resolver._autoplayError.value = AddOnError.AppError(errorRes)
                }
                resolver._isAutoplayLoading.value = false
            }
        }
    }
}

/**
 * Starts one fetch per addon in [scope]; [onResponded] hears each addon's URL before its fetch and
 * [onOutcome] gets exactly one outcome per addon.
 */
internal fun launchStreamFanOut(
    scope: CoroutineScope,
    addonRepository: AddonRepository,
    addons: List<Addon>,
    addonNameByUrl: Map<String, String>,
    type: String,
    id: String,
    seasonRelativeEpisode: Int?,
    onResponded: (String) -> Unit,
    onOutcome: suspend (StreamFetchOutcome) -> Unit,
) {
    // Each addon gets its own coroutine, so a slow or failing addon does not delay the others.
    addons.forEach { addon ->
        scope.launch {
            // The second argument of the response callback is ignored; only the addon URL is
            // forwarded.
            fetchAndReportStreams(
                addonRepository, addon, type, id,
                { addonUrl, _ -> onResponded(addonUrl) },
                onOutcome, seasonRelativeEpisode, addonNameByUrl,
            )
        }
    }
}

/** [groups] with [group] put in (or replacing its addon's entry) so the groups follow [addonOrder]. */
internal fun insertInAddonOrder(groups: List<AddonStreamGroup>, group: AddonStreamGroup, addonOrder: List<String?>): List<AddonStreamGroup> =
    (groups.filter { it.addonUrl != group.addonUrl } + group)
        .sortedBy { g -> addonOrder.indexOf(g.addonUrl).let { if (it < 0) Int.MAX_VALUE else it } }
