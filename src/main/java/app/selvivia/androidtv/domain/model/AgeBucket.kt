package app.selvivia.androidtv.domain.model

/**
 * The age bands a content filter is shown and set as, from the most to the least restricted;
 * [maxAge] is the band's oldest age, null for no limit.
 */
enum class AgeBucket(val maxAge: Int?) {
    YoungKids(7),
    OlderKids(11),
    Teenagers(16),
    Unrestricted(null),
}

/**
 * Ages up to 7, 8–11 and 12–16 map to the three bands. Null and anything above 16 are
 * unrestricted.
 */
fun bucketOf(maxAge: Int?): AgeBucket = when {
    maxAge == null -> AgeBucket.Unrestricted
    maxAge <= 7 -> AgeBucket.YoungKids
    maxAge <= 11 -> AgeBucket.OlderKids
    maxAge <= 16 -> AgeBucket.Teenagers
    else -> AgeBucket.Unrestricted
}

val AgeFilter.displayBucket: AgeBucket
    get() {
        val movieBucket = bucketOf(movie.maxAge)
        val seriesBucket = bucketOf(series.maxAge)
        // Enum order decides, so the later bucket of the two is shown.
        return if (movieBucket.compareTo(seriesBucket) >= 0) movieBucket else seriesBucket
    }

internal fun AgeFilter.withBucket(bucket: AgeBucket): AgeFilter {
    val maxAge = bucket.maxAge
    // Both movie and series get the range 0 to the bucket's maximum.
    return copy(
        movie = AgeRange(0, maxAge),
        series = AgeRange(0, maxAge),
    )
}
