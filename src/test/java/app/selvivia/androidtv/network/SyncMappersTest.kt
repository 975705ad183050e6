/*
 * Checks three mappers from sync payloads to domain types: hubs, profile settings and a genre
 * screen spec. It runs under Robolectric at SDK 35 with the platform's plain Application class.
 */
package app.selvivia.androidtv.network

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class SyncMappersTest {

    /**
     * Hub 2, with key "moods", is dropped. The key "genres" and a null key both survive.
     */
    @Test fun hubsWithUnknownKeysAreDroppedAndUnknownViewTypesFallBack() {
        val hubs = listOf(
            SyncHub(1, "genres", "Genres", "carousel"),
            SyncHub(2, "moods", "Moods", "grid"),
            SyncHub(3, null, "Mine", "nonsense", communityRef = "c1", attribution = SyncAttribution("ann")),
        ).toHubs()

        assertEquals(listOf(1, 3), hubs.map { it.id })
        // Both view types come out as "grid": "carousel" on hub 1 and "nonsense" on hub 3.
        assertEquals("grid", hubs[0].detailViewType)
        assertEquals("grid", hubs[1].detailViewType)
        // Hub 3 has a communityRef, so it reads as shared and takes its attribution name.
        assertEquals(true, hubs[1].isShared)
        assertEquals("ann", hubs[1].attributedTo)
    }

    @Test fun syncedSettingsAreClampedIntoTheirRanges() {
        // Each out-of-range value lands on the bound shown below: 300 becomes 200, 0 becomes 10,
        // and 42 becomes 10.
        val settings = SyncProfileSettings(subtitleSize = 300, subtitleOpacity = 0, stillWatchingThreshold = 42).toDomainSettings()
        assertEquals(200, settings.subtitleSize)
        assertEquals(10, settings.subtitleOpacity)
        assertEquals(10, settings.stillWatchingThreshold)
    }

    @Test fun screenRowsFollowLayoutPositionAndSkipUnknownCatalogs() {
        // The catalog name is built into the id string, for example "general:tmdb:a:mixed".
        fun def(id: Int, name: String) =
            SyncCatalogDefinition(id, "preset", "general:tmdb:$name:mixed", "mixed", name, "default", true, true, 0, 0)
        val spec = GenreScreenResponse(
            screen = SyncScreen(7, "Genres"),
            layout = SyncLayout(1, rows = listOf(SyncLayoutRow(1, 11, position = 2), SyncLayoutRow(2, 99, position = 0), SyncLayoutRow(3, 10, position = 1))),
            catalogs = listOf(def(10, "a"), def(11, "b")),
        ).toScreenSpec()

        assertEquals("Genres", spec.title)
        // Rows are ordered by position. Position 0 points at catalog 99, which is not in the list,
        // so it is skipped. Positions 1 and 2 give catalogs 10 and 11, named a and b.
        assertEquals(listOf("a", "b"), spec.rows.map { it.name })
    }
}
