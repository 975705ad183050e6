package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AddonExtra
import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.domain.model.AgeRange
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HUB_DETAIL_VIEW_TYPES
import app.selvivia.androidtv.domain.model.KNOWN_HUB_SYSTEM_KEYS
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ManagerPermissions
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.ScreenSpec
import app.selvivia.androidtv.domain.model.defaultDetailViewType
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.isEnglishLocale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * JSON codec used to decode catalog sourceMeta entries; tolerant of unknown keys.
 */
val catalogJson: Json = Json {
    // ignoreUnknownKeys lets extra fields in an addon's extra entries through without failing that
    // catalog's parse.
    ignoreUnknownKeys = true
}

/**
 * Marks the preview [MetaPreview.localized] when it is ready for the hero (English locale
 * or already localized) and carries at least one displayable field. Non-English previews
 * that are not localized, and previews without any such field, are returned unchanged.
 */
fun MetaPreview.markIfHeroHydrated(): MetaPreview = if (!isEnglishLocale() && !localized) {
    // A non-English preview that has not been localized yet is never marked, even when it has
    // fields to show.
    this
} else if (background.isNullOrBlank() && description.isNullOrBlank() &&
    runtime.isNullOrBlank() && releaseDate.isNullOrBlank() &&
    genres.isNullOrEmpty() && cast.isNullOrEmpty() &&
    logo.isNullOrBlank() && awards.isNullOrBlank() &&
    certification.isNullOrBlank()
) {
    // A preview with no background, description, runtime, release date, genres, cast, logo, awards
    // or certification stays unmarked.
    this
} else {
    copy(localized = true)
}

// ── Sync ↔ domain models ──────────────────────────────────────────

fun SyncCatalogDefinition.toDomain(): CatalogDefinition {
    // Each source kind has its own parser, and every parse failure is logged and gives null
    // instead of throwing. An unrecognised source always gives null.
    val parsedSourceMeta: CatalogSourceMeta? = when (source) {
        "keyword" -> sourceMeta?.let {
            // The whole Keyword meta is parsed in one runCatching, so one bad element (for example
            // a keyword given as the string "abc", which makes .int throw) drops the entire meta
            // to null rather than keeping a partial list. An explicit JSON null is treated like a
            // missing key, because jsonArray and int both throw on JsonNull.
            runCatching {
                CatalogSourceMeta.Keyword(
                    keywords = it["keywords"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> e.jsonPrimitive.int } ?: emptyList(),
                    genres = it["genres"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> e.jsonPrimitive.int } ?: emptyList(),
                    yearFrom = it["year_from"]?.takeUnless { e -> e == JsonNull }?.jsonPrimitive?.int,
                    yearTo = it["year_to"]?.takeUnless { e -> e == JsonNull }?.jsonPrimitive?.int
                )
            }.onFailure {
                AppLog.w("CatalogDef", "Failed to parse keyword sourceMeta for $sourceId: ${it.message}", null)
            }.getOrNull()
        }
        "addon" -> sourceMeta?.let {
            runCatching {
                // Missing string keys become empty strings. A key holding an object or array makes
                // jsonPrimitive throw, and the addon meta becomes null.
                CatalogSourceMeta.Addon(
                    transportUrl = it["transportUrl"]?.jsonPrimitive?.content ?: "",
                    addonName = it["addonName"]?.jsonPrimitive?.content ?: "",
                    addonId = it["addonId"]?.jsonPrimitive?.content ?: "",
                    catalogId = it["catalogId"]?.jsonPrimitive?.content ?: "",
                    type = it["type"]?.jsonPrimitive?.content ?: "",
                    extra = it["extra"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> catalogJson.decodeFromJsonElement<AddonExtra>(e) } ?: emptyList(),
                    genres = it["genres"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> e.jsonPrimitive.content } ?: emptyList()
                )
            }.onFailure {
                AppLog.w("CatalogDef", "Failed to parse addon sourceMeta for $sourceId: ${it.message}", null)
            }.getOrNull()
        }.also {
            // This runs on the result of the let block, so it logs both when sourceMeta is absent
            // and when parsing failed and returned null.
            if (it == null) AppLog.w("CatalogDef", "Addon catalog $sourceId has null sourceMeta (raw: $sourceMeta)", null)
        }
        "hub" -> {
            AppLog.w("CatalogDef", "Hub catalog $sourceId: raw sourceMeta=$sourceMeta", null)
            sourceMeta?.let {
                runCatching {
                    val itemsArray = it["items"]?.jsonArray
                    if (itemsArray == null) {
                        AppLog.w("CatalogDef", "Hub catalog $sourceId: no 'items' array in sourceMeta", null)
                        // This returns from the let block inside the inline runCatching, so a hub
                        // meta without an "items" array gives null without going through
                        // onFailure.
                        return@let null
                    }
                    AppLog.w("CatalogDef", "Hub catalog $sourceId: ${itemsArray.size} raw items", null)
                    CatalogSourceMeta.Hub(
                        items = itemsArray.mapNotNull { e ->
                            val obj = e.jsonObject
                            // Entries with a missing or blank slug or name are skipped one at a
                            // time. An element that is not a JSON object makes jsonObject throw,
                            // and that fails the whole hub meta.
                            val slug = obj["slug"]?.jsonPrimitive?.content?.takeIf { s -> s.isNotBlank() } ?: return@mapNotNull null
                            val name = obj["name"]?.jsonPrimitive?.content?.takeIf { s -> s.isNotBlank() } ?: return@mapNotNull null
                            HubItem(
                                slug = slug, name = name,
                                logoPath = obj["logoPath"]?.jsonPrimitive?.takeUnless { p -> p == JsonNull }?.content,
                                showName = obj["showName"]?.jsonPrimitive?.booleanOrNull ?: false
                            )
                        },
                        presetOrder = it["presetOrder"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.mapNotNull { e -> e.jsonPrimitive.takeUnless { p -> p == JsonNull }?.content } ?: emptyList(),
                        tileShape = it["tileShape"]?.jsonPrimitive?.takeUnless { p -> p == JsonNull }?.content?.takeIf { s -> s.isNotBlank() } ?: "landscape"
                    ).also { hub ->
                        AppLog.w("CatalogDef", "Hub catalog $sourceId: ${hub.items.size} parsed items, presetOrder=${hub.presetOrder}, tileShape=${hub.tileShape}", null)
                    }
                }.onFailure {
                    AppLog.w("CatalogDef", "Failed to parse hub sourceMeta for $sourceId: ${it.message}", null)
                }.getOrNull()
            }
        }
        // Trakt/MDBList catalogs are tracking lists only when sourceMeta sets the trackingList flag.
        "trakt", "mdblist" -> {
            // The safe cast keeps a non-primitive trackingList from throwing. Any value other than
            // a parsed true, including a missing key, leaves the catalog without sourceMeta.
            val trackingList = (sourceMeta?.get("trackingList") as? JsonPrimitive)?.booleanOrNull
            if (trackingList == true) CatalogSourceMeta.Tracking else null
        }
        else -> null
    }
    // Only the parsed meta is kept; the raw sourceMeta JSON does not reach the domain model.
    return CatalogDefinition(
        id = id, source = source, sourceId = sourceId, mediaType = mediaType,
        name = name, sort = sort, showHome = showHome, showDiscover = showDiscover,
        homeOrder = homeOrder, discoverOrder = discoverOrder, sourceMeta = parsedSourceMeta
    )
}

/**
 * Only four fields are clamped here: stillWatchingThreshold to 0..10, subtitleSize to 25..200,
 * subtitleVerticalOffset to 0..95 and subtitleOpacity to 10..100. For example, a synced
 * subtitleSize of 300 becomes 200 and an opacity of 0 becomes 10. All other values pass through
 * unchecked.
 */
fun SyncProfileSettings.toDomainSettings(): ProfileSettings = ProfileSettings(
    preferredAudioLanguage = preferredAudioLanguage,
    secondaryAudioLanguage = secondaryAudioLanguage,
    preferredSubtitleLanguage = preferredSubtitleLanguage,
    secondarySubtitleLanguage = secondarySubtitleLanguage,
    bingeWatching = bingeWatching,
    skipIntroEnabled = skipIntroEnabled,
    trickplayEnabled = trickplayEnabled,
    seekConfirmEnabled = seekConfirmEnabled,
    playerControls = playerControls,
    playerDpadDownLanding = playerDpadDownLanding,
    playerShowCurrentTime = playerShowCurrentTime,
    playerShowEndTime = playerShowEndTime,
    showContentAdvisory = showContentAdvisory,
    playerStatusLine = playerStatusLine,
    nextVideoPopupDuration = nextVideoPopupDuration,
    stillWatchingThreshold = stillWatchingThreshold.coerceIn(0, 10),
    autoplayFirstStream = autoplayFirstStream,
    autoplayContinueWatching = autoplayContinueWatching,
    autoplayTrailers = autoplayTrailers,
    autoplayTrailerDelay = autoplayTrailerDelay,
    trailerPlayer = trailerPlayer,
    suppressedConfirms = suppressedConfirms,
    streamFallbackEnabled = streamFallbackEnabled,
    streamFallbackDelay = streamFallbackDelay,
    filmographySortOrder = filmographySortOrder,
    watchlistSortOrder = watchlistSortOrder,
    subtitleStylePreset = subtitleStylePreset,
    blurUnwatchedThumbnails = blurUnwatchedThumbnails,
    inProgressPercent = inProgressPercent,
    watchedPercent = watchedPercent,
    cleanSdhSubtitles = cleanSdhSubtitles,
    subtitlesOnlyForForeignAudio = subtitlesOnlyForForeignAudio,
    subtitleSize = subtitleSize.coerceIn(25, 200),
    subtitleVerticalOffset = subtitleVerticalOffset.coerceIn(0, 95),
    subtitleOpacity = subtitleOpacity.coerceIn(10, 100),
    subtitleFontColor = subtitleFontColor,
    subtitleBackground = subtitleBackground,
    subtitleBold = subtitleBold,
    subtitleStyleV2Set = subtitleStyleV2Set,
    catalogRefreshHours = catalogRefreshHours,
    showOnHomeScreen = showOnHomeScreen,
    showUpcomingEpisodes = showUpcomingEpisodes,
    showNewlyAiredEpisodes = showNewlyAiredEpisodes,
    showRatingsOnPosters = showRatingsOnPosters,
    showComingSoonOnPosters = showComingSoonOnPosters,
    onlyShowIndicatorsOnFocusedPoster = onlyShowIndicatorsOnFocusedPoster,
    showUnwatchedCount = showUnwatchedCount,
    showLogoInPlayer = showLogoInPlayer,
    dimWhitesInHdr = dimWhitesInHdr,
    backScrollsToRowStart = backScrollsToRowStart,
    showExitConfirmation = showExitConfirmation,
    useFrostedUi = useFrostedUi,
    posterSize = posterSize,
    landscapeSize = landscapeSize,
    appLocaleTag = appLocaleTag,
    showEpisodeThumbnails = showEpisodeThumbnails,
    showEpisodeInfoInHero = showEpisodeInfoInHero,
    showSplashOnStart = showSplashOnStart,
    todayEpisodeShowsIn = todayEpisodeShowsIn,
    upcomingScheduleEpisodes = upcomingScheduleEpisodes,
    recentSearches = recentSearches,
    showSaveSearchResults = showSaveSearchResults,
    searchApplyCatalogFilters = searchApplyCatalogFilters,
    searchSource = searchSource,
    detailsLayout = detailsLayout,
    drillInLayoutKeywords = drillInLayoutKeywords,
    drillInLayoutCompanies = drillInLayoutCompanies,
    drillInLayoutNetworks = drillInLayoutNetworks,
    wideLayout = wideLayout,
    continueWatchingLayout = continueWatchingLayout,
    gridMediaTypeFilter = gridMediaTypeFilter,
    preferredAutoplayAddon = preferredAutoplayAddon,
    reviewSortOrder = reviewSortOrder,
    hideReviewSpoilers = hideReviewSpoilers,
    hiddenIds = hiddenIds,
    ageFilter = AgeFilter(
        movie = AgeRange(ageFilter.movie.minAge, ageFilter.movie.maxAge),
        series = AgeRange(ageFilter.series.minAge, ageFilter.series.maxAge),
        includeUnrated = ageFilter.includeUnrated
    ),
    managerPermissions = ManagerPermissions(
        showProfileKeyQr = managerPermissions.showProfileKeyQr,
        showContentFilters = managerPermissions.showContentFilters
    )
)

/**
 * Input order is kept among the surviving hubs.
 */
fun List<SyncHub>.toHubs(): ArrayList<Hub> {
    val result = ArrayList<Hub>()
    for (h in this) {
        val systemKey = h.systemKey
        val hubId = h.id
        // A null systemKey marks a hub without a system role, and such hubs are always kept. A
        // non-null key must be in KNOWN_HUB_SYSTEM_KEYS, or the hub is skipped.
        val kind: Hub? = if (systemKey != null && systemKey !in KNOWN_HUB_SYSTEM_KEYS) {
            // Drop hubs whose systemKey this client doesn't know.
            AppLog.w("SyncHubs", "toHubs: dropping hub $hubId — unknown systemKey $systemKey", null)
            null
        } else {
            // Unknown detailViewType: fall back to the systemKey's default, or a grid.
            val safeType = if (h.detailViewType in HUB_DETAIL_VIEW_TYPES) h.detailViewType
                else {
                    AppLog.w("SyncHubs", "toHubs: hub $hubId has unknown detailViewType ${h.detailViewType} — using default", null)
                    // For a hub with no systemKey, an unrecognised detailViewType always becomes
                    // "grid".
                    if (systemKey != null) defaultDetailViewType(systemKey) else "grid"
                }
            Hub(
                id = hubId,
                systemKey = systemKey,
                name = h.name,
                detailViewType = safeType,
                isCommunity = h.communityRef != null,
                attributionName = h.attribution?.screenName
            )
        }
        if (kind != null) result.add(kind)
    }
    return result
}

/** Backend `GenreScreenResponse` → [ScreenSpec]: the screen's catalogs in layout order,
 *  paired to rows by the layout's catalogId. Rows without a matching catalog def are
 *  dropped. */
fun GenreScreenResponse.toScreenSpec(): ScreenSpec {
    // If catalog ids repeat, associateBy keeps the last definition for each id.
    val byId = catalogs.associateBy { it.id }
    // sortedBy is stable, so rows with equal positions keep their layout order. Rows with a null
    // catalogId are dropped the same way as rows whose id has no match.
    return ScreenSpec(
        watchProvider = screen.name,
        catalogs = layout.rows
            .sortedBy { it.position }
            .mapNotNull { row ->
                row.catalogId?.let { id -> byId[id] }?.toDomain() ?: run {
                    // The row is logged and skipped, so the screen can end up with fewer catalogs
                    // than layout rows.
                    AppLog.w("GenreScreen", "toScreenSpec: dropping row id=${row.id} rowType=${row.rowType} catalogId=${row.catalogId} — no matching catalog def", null)
                    null
                }
            }
    )
}

// Domain → sync models: empty strings are sent as null.
fun Addon.toSyncAddon(): SyncAddon = SyncAddon(
    url = url, enabled = enabled,
    id = id.takeIf { it.isNotEmpty() }, name = name.takeIf { it.isNotEmpty() },
    version = version.takeIf { it.isNotEmpty() },
    resources = resources
)

/**
 * A zero timestamp is sent as null. resurfacedAt is the exception and is passed through
 * unfiltered. Empty override and id collections are sent as null.
 */
fun LibraryItem.toSyncLibraryItem(): SyncLibraryItem = SyncLibraryItem(
    imdbId = imdbId,
    type = type,
    name = name,
    poster = poster,
    inLibrary = inLibrary,
    watchlistId = watchlistId,
    timeOffset = timeOffset,
    duration = duration,
    watched = watched,
    lastWatchedAt = lastWatchedAt.takeIf { it > 0 },
    currentVideoId = currentVideoId,
    currentEpisodeTitle = currentEpisodeTitle,
    episodeProgress = episodeProgress.mapValues {
        // A per-episode lastWatchedAt of 0 is sent as null, the same as the item-level timestamps.
        SyncEpisodeProgress(
            timeOffset = it.value.timeOffset,
            duration = it.value.duration,
            watched = it.value.watched,
            lastStreamIndex = it.value.lastStreamIndex,
            lastWatchedAt = it.value.lastWatchedAt.takeIf { t -> t > 0 }
        )
    },
    watchedIds = watchedIds,
    lastStreamIndex = lastStreamIndex,
    lastStreamKey = lastStreamKey,
    lastStream = lastStream,
    // Timestamps of 0 mean unset and are sent as null.
    updatedAt = updatedAt.takeIf { it > 0 },
    audioTrackOverrides = audioTrackOverrides.takeIf { it.isNotEmpty() },
    subtitleTrackOverrides = subtitleTrackOverrides.takeIf { it.isNotEmpty() },
    videoScaleMode = videoScaleMode,
    dismissedFromCWAt = dismissedFromCWAt.takeIf { it > 0 },
    resurfacedAt = resurfacedAt,
    droppedAt = droppedAt.takeIf { it > 0 },
    derivedAge = derivedAge,
    unwatchedAt = unwatchedAt.takeIf { it > 0 },
    unwatchedIds = unwatchedIds.takeIf { it.isNotEmpty() },
    // Only id-native items send their watched episode ids.
    watchedEpisodeIds = watchedEpisodeIds.takeIf { isIdNative },
    unwatchedEpisodeIds = unwatchedEpisodeIds.takeIf { it.isNotEmpty() }
        ?.mapKeys { (id, _) -> id.toString() },
    currentEpisodeId = currentEpisodeId
)

fun ProfileSettings.toSyncProfileSettings(): SyncProfileSettings = SyncProfileSettings(
    preferredAudioLanguage = preferredAudioLanguage,
    secondaryAudioLanguage = secondaryAudioLanguage,
    preferredSubtitleLanguage = preferredSubtitleLanguage,
    secondarySubtitleLanguage = secondarySubtitleLanguage,
    bingeWatching = bingeWatching,
    skipIntroEnabled = skipIntroEnabled,
    trickplayEnabled = trickplayEnabled,
    seekConfirmEnabled = seekConfirmEnabled,
    playerControls = playerControls,
    playerDpadDownLanding = playerDpadDownLanding,
    playerShowCurrentTime = playerShowCurrentTime,
    playerShowEndTime = playerShowEndTime,
    showContentAdvisory = showContentAdvisory,
    playerStatusLine = playerStatusLine,
    nextVideoPopupDuration = nextVideoPopupDuration,
    stillWatchingThreshold = stillWatchingThreshold,
    autoplayFirstStream = autoplayFirstStream,
    autoplayContinueWatching = autoplayContinueWatching,
    autoplayTrailers = autoplayTrailers,
    autoplayTrailerDelay = autoplayTrailerDelay,
    trailerPlayer = trailerPlayer,
    suppressedConfirms = suppressedConfirms,
    streamFallbackEnabled = streamFallbackEnabled,
    streamFallbackDelay = streamFallbackDelay,
    filmographySortOrder = filmographySortOrder,
    watchlistSortOrder = watchlistSortOrder,
    subtitleStylePreset = subtitleStylePreset,
    blurUnwatchedThumbnails = blurUnwatchedThumbnails,
    inProgressPercent = inProgressPercent,
    watchedPercent = watchedPercent,
    cleanSdhSubtitles = cleanSdhSubtitles,
    subtitlesOnlyForForeignAudio = subtitlesOnlyForForeignAudio,
    subtitleSize = subtitleSize,
    subtitleVerticalOffset = subtitleVerticalOffset,
    subtitleOpacity = subtitleOpacity,
    subtitleFontColor = subtitleFontColor,
    subtitleBackground = subtitleBackground,
    subtitleBold = subtitleBold,
    subtitleStyleV2Set = subtitleStyleV2Set,
    catalogRefreshHours = catalogRefreshHours,
    showOnHomeScreen = showOnHomeScreen,
    showUpcomingEpisodes = showUpcomingEpisodes,
    showNewlyAiredEpisodes = showNewlyAiredEpisodes,
    showRatingsOnPosters = showRatingsOnPosters,
    showComingSoonOnPosters = showComingSoonOnPosters,
    onlyShowIndicatorsOnFocusedPoster = onlyShowIndicatorsOnFocusedPoster,
    showUnwatchedCount = showUnwatchedCount,
    showLogoInPlayer = showLogoInPlayer,
    dimWhitesInHdr = dimWhitesInHdr,
    backScrollsToRowStart = backScrollsToRowStart,
    showExitConfirmation = showExitConfirmation,
    useFrostedUi = useFrostedUi,
    posterSize = posterSize,
    landscapeSize = landscapeSize,
    appLocaleTag = appLocaleTag,
    showEpisodeThumbnails = showEpisodeThumbnails,
    showEpisodeInfoInHero = showEpisodeInfoInHero,
    showSplashOnStart = showSplashOnStart,
    todayEpisodeShowsIn = todayEpisodeShowsIn,
    upcomingScheduleEpisodes = upcomingScheduleEpisodes,
    recentSearches = recentSearches,
    showSaveSearchResults = showSaveSearchResults,
    searchApplyCatalogFilters = searchApplyCatalogFilters,
    searchSource = searchSource,
    detailsLayout = detailsLayout,
    drillInLayoutKeywords = drillInLayoutKeywords,
    drillInLayoutCompanies = drillInLayoutCompanies,
    drillInLayoutNetworks = drillInLayoutNetworks,
    wideLayout = wideLayout,
    continueWatchingLayout = continueWatchingLayout,
    gridMediaTypeFilter = gridMediaTypeFilter,
    preferredAutoplayAddon = preferredAutoplayAddon,
    reviewSortOrder = reviewSortOrder,
    hideReviewSpoilers = hideReviewSpoilers,
    hiddenIds = hiddenIds,
    // managerPermissions is not sent; the sync model's default applies.
    ageFilter = SyncAgeFilter(
        movie = SyncAgeRange(ageFilter.movie.minAge, ageFilter.movie.maxAge),
        series = SyncAgeRange(ageFilter.series.minAge, ageFilter.series.maxAge),
        includeUnrated = ageFilter.includeUnrated
    )
)

// Sync → domain: missing strings become empty.
fun SyncAddon.toDomain(): Addon = Addon(
    url = url, enabled = enabled,
    id = id ?: "", name = name ?: "",
    version = version ?: "",
    resources = resources
)
