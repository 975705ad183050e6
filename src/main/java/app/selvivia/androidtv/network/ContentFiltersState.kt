package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.model.AgeFilter
import kotlinx.serialization.Serializable

/**
 * Fields missing from serialized input take these defaults, which start with digital-only and
 * erotic hiding enabled.
 */
@Serializable
data class ContentFiltersState(
    val canEdit: Boolean = true,
    val ageFilter: AgeFilter = AgeFilter(),
    val digitalOnly: Boolean = true,
    val languages: List<String> = emptyList(),
    val excludedGenres: List<String> = emptyList(),
    val hideErotic: Boolean = true,
    val options: ContentFilterOptions? = null,
)

/** A genre chip is on unless every id in its pool is excluded; an empty pool is always on. */
fun isGenreOn(
    pool: List<String>,
    excluded: Collection<String>,
): Boolean =
    pool.isEmpty() || !excluded.containsAll(pool)
