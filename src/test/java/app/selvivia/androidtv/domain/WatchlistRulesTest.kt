/*
 * Checks which list providers badge a row, given the per-provider sync settings.
 */
package app.selvivia.androidtv.domain

import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.TraktSyncSettings
import app.selvivia.androidtv.domain.model.rowBadgeProviders
import org.junit.Assert.assertEquals
import org.junit.Test

class WatchlistRulesTest {
    @Test
    fun traktRecommendationRowFollowsTheRecommendationsFlagNotPersonalLists() {
        // Only Trakt personal lists are on; watchlist and recommendations are off.
        val settings = ProviderSyncSettings(
            TraktSyncSettings(watchlist = false, personalLists = true, recommendations = false), null, null,
        )
        // "trakt-rec…" also starts with "trakt-", but it must not be badged as a personal list.
        assertEquals(emptySet<ListProvider>(), rowBadgeProviders("watchlist", "trakt-rec-1", settings))
        // A plain "trakt-" id on a watchlist row is badged as a Trakt personal list.
        assertEquals(setOf(ListProvider.TRAKT), rowBadgeProviders("watchlist", "trakt-42", settings))
        // A catalog row gets no badge, even for the same Trakt id.
        assertEquals(emptySet<ListProvider>(), rowBadgeProviders("catalog", "trakt-42", settings))
    }
}
