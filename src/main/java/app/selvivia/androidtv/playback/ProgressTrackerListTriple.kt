package app.selvivia.androidtv.playback

/** Combines a list, a string and an int into a Triple. */
object ProgressTrackerListTriple {
    /**
     * Plain packing; an empty chapter list or null credits pass through unchanged.
     */
    fun combine(curlChapters: List<CurlChapter>, credits: String?, offsetSec: Int): Triple<List<CurlChapter>, String?, Int> =
        Triple(curlChapters, credits, offsetSec)
}
