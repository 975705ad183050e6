/*
 * Decides which sync provider owns a watchlist or library item, judged only by its id, and which
 * provider badges a watchlist row or watch-history row shows. getProviderSyncSettings builds the
 * per-provider settings from a profile, keeping a provider's settings only while it is connected.
 * badgeProviders and watchHistoryProviders then add a provider only when its settings are present
 * and the flag for that kind of list is on. rowBadgeProviders routes a row's source to one of the
 * two.
 */
package app.selvivia.androidtv.domain.model

import app.selvivia.androidtv.domain.stremio.MetaPreview

/** Sync providers a watchlist or row can be badged with. */
enum class ListProvider { TRAKT, MDBLIST, SIMKL }

// Watchlist and provider rules, moved from androidx/core/view/WindowInsetsControllerCompatImpl23.kt
// and androidx/core/os/BundleKt.kt (getProviderSyncSettings), library-named files.

fun getOwningProvider(watchlist: Watchlist): ListProvider? {
    val id = watchlist.id
    // Prefix checks are case-sensitive. "trakt-rec…" ids also belong to Trakt, while Simkl owns
    // only the exact id "simkl", so "simkl-5" gets null.
    return if (id == "trakt" || id.startsWith(
            "trakt-",
            false
        )
    ) ListProvider.TRAKT else if (id == "mdblist" || id.startsWith(
            "mdblist-",
            false
        )
    ) ListProvider.MDBLIST else if (id == "simkl") ListProvider.SIMKL else null
}

fun isInRecommendedList(libraryItem: LibraryItem): Boolean {
    return (libraryItem.watchlistId?.startsWith("trakt-rec", false) == true)
}

fun isProviderMainWatchlist(watchlist: Watchlist): Boolean {
    val id = watchlist.id
    return id == "trakt" || id == "mdblist" || id == "simkl"
}

/**
 * Any owned id other than the three main ones, so "mdblist-42" and Trakt recommendation lists both
 * count.
 */
fun isProviderPersonalList(watchlist: Watchlist): Boolean {
    return getOwningProvider(watchlist) != null && !isProviderMainWatchlist(watchlist)
}

/**
 * Only the exact value "ro" is read-only; any other permission is treated as writable.
 */
fun isReadOnly(watchlist: Watchlist): Boolean {
    return watchlist.permission == "ro"
}

fun isTraktRecommendation(watchlist: Watchlist): Boolean {
    return watchlist.id.startsWith("trakt-rec", false)
}

fun isUserLibraryItem(libraryItem: LibraryItem): Boolean {
    return libraryItem.inLibrary && !isInRecommendedList(libraryItem)
}

fun badgeProviders(watchlist: Watchlist, settings: ProviderSyncSettings): Set<ListProvider> {
    val id = watchlist.id
    return buildSet {
        val trakt = settings.trakt
        // The recommendation check must come before the generic "trakt-" prefix, which
        // "trakt-rec…" ids also match. For example, with recommendations off and personalLists on,
        // "trakt-rec" gets no Trakt badge.
        if (trakt != null && (if (id == "trakt") trakt.watchlist
            else if (isTraktRecommendation(watchlist)) trakt.recommendations
            else if (id.startsWith("trakt-", false)) trakt.personalLists
            else false)
        ) {
            add(ListProvider.TRAKT)
        }
        val mdblist = settings.mdblist
        if (mdblist != null && (if (id == "mdblist") mdblist.watchlist
            else if (id.startsWith("mdblist-", false)) mdblist.personalLists
            else false)
        ) {
            add(ListProvider.MDBLIST)
        }
        val simkl = settings.simkl
        if (simkl != null && id == "simkl" && simkl.watchlist) {
            add(ListProvider.SIMKL)
        }
    }
}

fun rowBadgeProviders(source: String, sourceId: String, settings: ProviderSyncSettings): Set<ListProvider> {
    // badgeProviders reads only the watchlist id, so the other constructor values do not affect
    // the result.
    return if (source == "watchlist") {
        badgeProviders(
            Watchlist(
                sourceId,
                "",
                0,
                0,
                "date_added_desc",
                "rw"
            ),
            settings
        )
    } else if (source == "library" && sourceId == "watch_history") {
        watchHistoryProviders(settings)
    } else {
        // Other sources, and library rows other than watch_history, get no badges.
        emptySet()
    }
}

fun watchHistoryProviders(settings: ProviderSyncSettings): Set<ListProvider> {
    return buildSet {
        val trakt = settings.trakt
        if (trakt != null && trakt.watchHistory) {
            add(ListProvider.TRAKT)
        }
        val mdblist = settings.mdblist
        if (mdblist != null && mdblist.watchHistory) {
            add(ListProvider.MDBLIST)
        }
        val simkl = settings.simkl
        if (simkl != null && simkl.watchHistory) {
            add(ListProvider.SIMKL)
        }
    }
}

fun LibraryItem.toMetaPreview(): MetaPreview {
    return MetaPreview(id = imdbId, type = type)
}

fun getProviderSyncSettings(profile: Profile): ProviderSyncSettings =
    ProviderSyncSettings(
        if (profile.traktConnected) profile.traktSyncSettings else null,
        if (profile.mdblistConnected) profile.mdblistSyncSettings else null,
        if (profile.simklConnected) profile.simklSyncSettings else null,
    )
