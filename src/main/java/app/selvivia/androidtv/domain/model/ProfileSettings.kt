package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * List order sets the default control order, and each id added here gets a DEFAULT_PLAYER_CONTROLS
 * entry.
 */
val PLAYER_CONTROL_IDS = listOf(
    "play_pause", "start_over",
    "next_episode", "subtitles", "audio", "streams", "info", "zoom", "episodes"
)

/** Every control is enabled by default except "start_over". */
val DEFAULT_PLAYER_CONTROLS: List<PlayerControlEntry> =
    PLAYER_CONTROL_IDS.map { PlayerControlEntry(id = it, enabled = it != "start_over") }

val SUBTITLE_FONT_COLOR_OPTIONS = listOf("white", "yellow", "cyan", "green", "gray")
val SUBTITLE_BACKGROUND_OPTIONS = listOf("none", "semi_transparent", "solid")
/**
 * Ranges are inclusive, so size accepts both 25 and 200.
 */
val SUBTITLE_SIZE_RANGE = 25..200
val SUBTITLE_OPACITY_RANGE = 10..100
val SUBTITLE_VERTICAL_OFFSET_RANGE = 0..95

/** True when unrated titles are included and neither side has a minimum above 0 or any maximum. */
fun AgeFilter.isUnrestricted(): Boolean =
    includeUnrated &&
        (movie.minAge ?: 0) == 0 && movie.maxAge == null &&
        (series.minAge ?: 0) == 0 && series.maxAge == null

val REVIEW_SORT_ORDERS = listOf("likes", "newest", "oldest", "highest", "lowest")

@Serializable
data class ProfileSettings(
    val preferredAudioLanguage: String = "en",
    val secondaryAudioLanguage: String = "none",
    val preferredSubtitleLanguage: String = "none",
    val secondarySubtitleLanguage: String = "none",
    val bingeWatching: Boolean = true,
    val skipIntroEnabled: Boolean = true,
    val trickplayEnabled: Boolean = true,
    val seekConfirmEnabled: Boolean = false,
    val playerControls: List<PlayerControlEntry> = DEFAULT_PLAYER_CONTROLS,
    /** What D-pad DOWN opens during playback - "subtitles" by default. */
    val playerDpadDownLanding: String = "subtitles",
    /** Show the current time in the player. Off by default. */
    val playerShowCurrentTime: Boolean = false,
    /** Show the episode end time in the player. On by default. */
    val playerShowEndTime: Boolean = true,
    val showContentAdvisory: Boolean = true,
    /** Which status line the player shows. Default "top". */
    val playerStatusLine: String = "top",
    val nextVideoPopupDuration: Int = 35,
    val stillWatchingThreshold: Int = 3,
    val autoplayFirstStream: Boolean = true,
    /** Autoplay for Continue Watching. On by default. */
    val autoplayContinueWatching: Boolean = true,
    /** Play a title's trailer automatically. Off by default. */
    val autoplayTrailers: Boolean = false,
    /** Seconds before a trailer autoplays. Default 3. */
    val autoplayTrailerDelay: Int = 3,
    /** Which player plays a title's trailer. Defaults to "selvivia". */
    val trailerPlayer: String = "selvivia",
    /**
     * Action keys whose confirmation prompt the user has opted out of ("Don't ask again").
     * Actions not in this list keep prompting. Persisted per profile.
     */
    val suppressedConfirms: List<String> = emptyList(),
    /** Try the next stream automatically when one fails mid-start. On by default. */
    val streamFallbackEnabled: Boolean = true,
    /** Seconds to wait for a stream to START before falling back to the next one. */
    val streamFallbackDelay: Int = 1,
    /** How a filmography sorts its titles. Default "popularity". */
    val filmographySortOrder: String = "popularity",
    val watchlistSortOrder: String = "alphabetical",
    val subtitleStylePreset: String = "outlined",
    val blurUnwatchedThumbnails: Boolean = false,
    /** A title counts as "In progress" once watched past this % (the floor). Default 3. */
    val inProgressPercent: Int = 3,
    /** ...and "Watched" once watched past this % (the ceiling). Default 85. */
    val watchedPercent: Int = 85,
    /** Clean SDH subtitles: keep spoken dialogue only, stripping sound-effect bracket text. On by default. */
    val cleanSdhSubtitles: Boolean = true,
    /** Auto-show subtitles whenever the audio track is in a foreign language relative to your preferred audio. Off by default. */
    val subtitlesOnlyForForeignAudio: Boolean = false,
    /** Subtitle text size as a % of the default. Default 100. */
    val subtitleSize: Int = 100,
    /** Subtitle vertical position in the player, in % of the way from the bottom. 0 = at the very bottom, higher raises it up the screen. Default 5. */
    val subtitleVerticalOffset: Int = 5,
    /** Subtitle text opacity, 0 - 100. Default 100. */
    val subtitleOpacity: Int = 100,
    /** Subtitle text color. Default "white". */
    val subtitleFontColor: String = "white",
    /** Subtitle box background tint. Default "none". */
    val subtitleBackground: String = "none",
    /** Bold subtitle text. Default off. */
    val subtitleBold: Boolean = false,
    /** True once the newer subtitle style settings above have been set. Default false. */
    val subtitleStyleV2Set: Boolean = false,
    /** The catalog auto-refresh interval in hours. Default 24. */
    val catalogRefreshHours: Int = 24,
    /** The last catalogs-config revision this profile synced. */
    val lastCatalogsRevision: Long? = null,
    /** The last screens-layout revision this profile synced. */
    val lastScreensRevision: Long? = null,
    /** Show on the home screen. On by default. */
    val showOnHomeScreen: Boolean = true,
    /** Show upcoming episodes. On by default. */
    val showUpcomingEpisodes: Boolean = true,
    /** Show newly aired episodes. On by default. */
    val showNewlyAiredEpisodes: Boolean = true,
    /** External ratings on posters. Off by default. */
    val showRatingsOnPosters: Boolean = false,
    /** A coming-soon indicator on upcoming posters. On by default. */
    val showComingSoonOnPosters: Boolean = true,
    /** Only the focused poster shows its indicators. On by default. */
    val onlyShowIndicatorsOnFocusedPoster: Boolean = true,
    /** Unwatched-episode count badge on poster cards. On by default. */
    val showUnwatchedCount: Boolean = true,
    /** The title logo over the backdrop while the player is paused. On by default. */
    val showLogoInPlayer: Boolean = true,
    /** Dim HDR highlights so white UI is not blindingly bright during HDR playback. On by default. */
    val dimWhitesInHdr: Boolean = true,
    /** Back at a screen's top loaded row scrolls to its start instead of leaving the screen. Off by default. */
    val backScrollsToRowStart: Boolean = false,
    /** Pressing back on the home screen asks before you leave the app. On by default. */
    val showExitConfirmation: Boolean = true,
    /** Frosted-glass rendering, on by default. */
    val useFrostedUi: Boolean = true,
    /** Poster (portrait card) size. Default "standard". */
    val posterSize: String = "standard",
    /** Landscape card size. Default "standard". */
    val landscapeSize: String = "standard",
    /** Preferred app language as an IETF tag; empty means the app picks the locale automatically. Default "". */
    val appLocaleTag: String = "",
    /** Show episode thumbnails in episode lists. On by default. */
    val showEpisodeThumbnails: Boolean = true,
    /** Show episode info in the detail page hero. On by default. */
    val showEpisodeInfoInHero: Boolean = true,
    /** The splash screen at app start. On by default. */
    val showSplashOnStart: Boolean = true,
    /** Where today's episodes land. Default "upcoming_schedule". */
    val todayEpisodeShowsIn: String = "upcoming_schedule",
    /** Which upcoming episodes the schedule rail holds. Default "all". */
    val upcomingScheduleEpisodes: String = "all",
    /** The saved search history. Empty by default. */
    val recentSearches: List<String> = emptyList(),
    /** Save searches to the search history. On by default. */
    val showSaveSearchResults: Boolean = true,
    /** Search applies your catalog filters. On by default. */
    val searchApplyCatalogFilters: Boolean = true,
    /** How the search page pulls results. Default "native". */
    val searchSource: String = "native",
    /** Which details page layout opens a title. Default "v2". */
    val detailsLayout: String = "v2",
    /** How the keyword drill-in screen renders. Default "grid". */
    val drillInLayoutKeywords: String = "grid",
    /** How a company drill-in renders. Default "poster_rows". */
    val drillInLayoutCompanies: String = "poster_rows",
    /** How a network drill-in renders. Default "poster_rows". */
    val drillInLayoutNetworks: String = "poster_rows",
    /** The wide catalog presentation. Default "grid". */
    val wideLayout: String = "grid",
    /** Continue Watching presentation. Default "hero". */
    val continueWatchingLayout: String = "hero",
    /** The grid's media filter. Default "mixed". */
    val gridMediaTypeFilter: String = "mixed",
    /** The id of the stream addon whose streams autoplay. Empty by default. */
    val preferredAutoplayAddon: String = "",
    /** Review sort order. Default "likes". */
    val reviewSortOrder: String = "likes",
    /** Hide review spoilers. On by default. */
    val hideReviewSpoilers: Boolean = true,
    /** IDs hidden for this profile. Empty by default. */
    val hiddenIds: List<String> = emptyList(),
    /** Maturity age filter for this profile. */
    val ageFilter: AgeFilter = AgeFilter(),
    /** What the account owner allows this profile (parental controls). */
    val managerPermissions: ManagerPermissions = ManagerPermissions(true, true)
)
