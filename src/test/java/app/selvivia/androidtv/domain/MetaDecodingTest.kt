/*
 * Checks that the shared NetworkClients json turns addon metadata with loose field shapes into the
 * model's plain types.
 */
package app.selvivia.androidtv.domain

import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.network.NetworkClients
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MetaDecodingTest {
    private val json = NetworkClients.json

    @Test fun addonMetaWithLooseShapesDecodes() {
        val meta = json.decodeFromString(
            Meta.serializer(),
            """{"id":"tt1","type":"series","releaseInfo":2019,"imdbRating":7.5,
               "ratings":[{"source":"tomatoes","value":87}],
               "videos":[{"id":"tt1:1:1","season":1,"episode":1,"runtime":"45 min"},{"id":"tt1:1:2","runtime":50}]}""",
        )
        // The numbers 2019 and 7.5 come back as the strings "2019" and "7.5".
        assertEquals("2019", meta.releaseInfo)
        assertEquals("7.5", meta.imdbRating)
        assertEquals("87", meta.ratings!!.single().value)
        // A runtime is read as an Int whether it arrives as "45 min" or as a bare 50.
        assertEquals(listOf(45, 50), meta.videos.map { it.runtime })
    }

    @Test fun previewGenresMayBeNamesOrObjects() {
        val preview = json.decodeFromString(
            MetaPreview.serializer(),
            """{"id":"tt2","genres":["Drama",{"id":35,"name":"Comedy"}],"imdbRating":true}""",
        )
        // A genre given as an object contributes only its name, so the mixed list flattens to
        // plain names.
        assertEquals(listOf("Drama", "Comedy"), preview.genres)
        // A boolean rating fits neither shape, so it becomes null and the rest of the preview
        // still decodes.
        assertNull(preview.imdbRating)
    }
}
