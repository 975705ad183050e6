/*
 * Decides whether an item's age passes an AgeFilter, using the movie range for type "movie" and
 * the series range for every other type.
 */
package app.selvivia.androidtv.domain.model

@JvmInline
value class AgeFilterMatcher(val filter: AgeFilter) {
    fun accepts(type: String, age: Int?): Boolean {
        if (age == null) return filter.includeUnrated
        val range = if (type == "movie") this.filter.movie else this.filter.series
        val min = range.minAge
        val max = range.maxAge
        // Bounds are inclusive: with min 12, age 12 passes and 11 fails.
        if (min != null && age < min) return false
        if (max != null && age > max) return false
        return true
    }

    companion object {
        val PassThrough = AgeFilter(
            movie = AgeRange(null, null),
            series = AgeRange(null, null),
            includeUnrated = true
        )
    }
}
