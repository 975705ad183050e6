/*
 * Converts full metas to previews, fills gaps in a preview from another preview, and replaces
 * non-IMDb ids with the IMDb id when one is known.
 */
package app.selvivia.androidtv.domain.stremio

// Meta/MetaPreview mappings shared by the catalog, details and search flows.

fun Meta.isSeriesShaped(): Boolean {
    // A meta is also series-shaped when any video has its own non-blank id, different from the
    // meta's, with both season and episode; null videos mean false.
    if (type == "series") return true
    return videos
        ?.any { video ->
            video.id?.isNotBlank() == true && video.id != id && video.season != null && video.episode != null
        }
        ?: false
}

/**
 * Each field keeps this preview's value unless it is null, blank or empty, in which case it takes
 * from's value. imdbRating is kept only if it parses as a number, so "N/A" yields from's rating.
 */
fun MetaPreview.mergeBackfill(from: MetaPreview): MetaPreview = copy(
    id = id ?: from.id,
    type = type ?: from.type,
    name = name.takeUnless { it.isNullOrBlank() } ?: from.name,
    poster = poster.takeUnless { it.isNullOrBlank() } ?: from.poster,
    posterShape = posterShape.takeUnless { it.isNullOrBlank() } ?: from.posterShape,
    background = background.takeUnless { it.isNullOrBlank() } ?: from.background,
    logo = logo.takeUnless { it.isNullOrBlank() } ?: from.logo,
    description = description.takeUnless { it.isNullOrBlank() } ?: from.description,
    releaseInfo = releaseInfo.takeUnless { it.isNullOrBlank() } ?: from.releaseInfo,
    genres = genres.takeUnless { it.isNullOrEmpty() } ?: from.genres,
    imdbRating = imdbRating?.toDoubleOrNull()?.let { imdbRating } ?: from.imdbRating,
    ratings = ratings.takeUnless { it.isNullOrEmpty() } ?: from.ratings,
    certification = certification.takeUnless { it.isNullOrBlank() } ?: from.certification,
    derivedAge = derivedAge ?: from.derivedAge,
    status = status ?: from.status,
    runtime = runtime.takeUnless { it.isNullOrBlank() } ?: from.runtime,
    cast = cast.takeUnless { it.isNullOrEmpty() } ?: from.cast,
    awards = awards.takeUnless { it.isNullOrBlank() } ?: from.awards,
    releaseDate = releaseDate.takeUnless { it.isNullOrBlank() } ?: from.releaseDate,
    digitalRelease = digitalRelease.takeUnless { it.isNullOrBlank() } ?: from.digitalRelease,
    theatricalRelease = theatricalRelease.takeUnless { it.isNullOrBlank() } ?: from.theatricalRelease,
)

fun parseCtmdbId(id: String): String? {
  // removePrefix returns the same string when the prefix is missing, so "603" gives null.
  // "ctmdb.603" gives "603", and "ctmdb.60a" gives null.
  val remainder = id.removePrefix("ctmdb.").takeIf { it != id } ?: return null
  return remainder.takeIf { candidate -> candidate.all { it.isDigit() } }
}

/** A movie or series under an IMDb id ("tt…"), the titles the backend keys trailers and reactions on. */
fun isKnownTitle(type: String, id: String): Boolean =
  (type == "movie" || type == "series") && id.startsWith("tt")

fun Meta.toPreview(): MetaPreview = MetaPreview(
  id = id,
  imdbId = imdbId,
  type = type,
  name = name,
  poster = poster,
  posterShape = posterShape,
  background = background,
  logo = logo,
  description = description,
  releaseInfo = releaseInfo,
  genres = genres,
  imdbRating = imdbRating,
  ratings = ratings,
  certification = certification,
  derivedAge = derivedAge,
  status = status,
  runtime = runtime,
  cast = cast,
  awards = awards,
  releaseDate = releaseDate,
  digitalRelease = digitalRelease,
  theatricalRelease = theatricalRelease,
)

/**
 * For example, id "tmdb:603" with imdbId "tt0133093" becomes "tt0133093". Ids already starting
 * with "tt", or a missing or blank imdbId, leave the preview unchanged.
 */
fun MetaPreview.withNormalizedId(): MetaPreview {
    val id = id
    if (id != null && !id.startsWith("tt") && !imdbId.isNullOrBlank()) {
        return copy(id = imdbId)
    }
    return this
}

/**
 * Drops the fields that change with language, keeping ids, images, ratings and dates.
 */
fun MetaPreview.withoutLocalizableText(): MetaPreview = copy(
    name = null,
    description = null,
    releaseInfo = null,
    genres = null,
    cast = null,
)

/**
 * Same rule as the preview version, applied to a full Meta.
 */
fun Meta.withNormalizedId(): Meta {
    val imdbId = imdbId
    val id = id
    if (id == null || id.startsWith("tt") || imdbId == null || imdbId.isBlank()) {
        return this
    }
    return copy(id = imdbId)
}
