package app.selvivia.androidtv.playback.trickplay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Scrub position -> manifest time -> sheet and cell, as TrickplayLoader cuts its preview. */
class TrickplayMappingTest {
    private val manifest = TrickplayManifest(
        durationMs = 96_000, intervalMs = 1_000, count = 96, width = 160, height = 90,
        columns = 5, rows = 4, sheets = List(5) { "https://sheets.example/$it.jpg" },
    )

    @Test
    fun positionMapsToSheetAndCell() {
        // 0.96 scale: 50 s of the played 100 s is frame 48 -> sheet 2, cell 8 (x = 3 tiles, y = 1 tile).
        val mapped = mappedPositionMs(manifest, 50_000, 100_000)
        assertEquals(48_000L, mapped)
        assertEquals(TrickplayTile(48, 2, 3 * 160, 90), manifest.tileAt(mapped!!))
        // Past the end clamps to the last frame.
        assertEquals(95, manifest.tileAt(500_000)!!.index)
        // A played duration more than 10% away has no preview.
        assertNull(mappedPositionMs(manifest, 50_000, 120_000))
    }

    @Test
    fun sameSetIgnoresOnlyDetectedFrames() {
        assertTrue(manifest sameSet manifest.copy(detectedTotalFrames = 90))
        assertFalse(manifest sameSet manifest.copy(columns = 10, rows = 2))
        assertFalse(manifest sameSet null)
    }
}
