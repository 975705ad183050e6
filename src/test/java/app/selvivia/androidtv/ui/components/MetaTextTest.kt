/*
 * Checks the header-text helpers: entity decoding, release dates (a range takes an en dash, a
 * timestamp keeps its year) and a whole rating padded to one decimal.
 */
package app.selvivia.androidtv.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

class MetaTextTest {
    @Test
    fun headerTextIsDecodedAndFormatted() {
        assertEquals("Tom & Jerry's", "Tom &amp; Jerry&#39;s".decodeHtmlEntities())
        assertEquals("2019\u20132022", "2019-2022".formatReleaseDate())
        assertEquals("2021", "2021-05-03T00:00:00.000Z".formatReleaseDate())
        assertEquals("7.0", "7".formatImdbRating())
    }
}
