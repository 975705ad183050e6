/*
 * Puts a locale-specific poster on every item matching type and id, but leaves addon-sourced items
 * that already have a poster alone. A blank URL, an empty list or no matching item returns the
 * input list itself, without copying.
 */
package app.selvivia.androidtv.domain.stremio

// Moved from coil/size/Dimension.kt (library-named file); called as withLocalizedPoster(type, id, poster, items).

fun withLocalizedPoster(
    type: String,
    id: String,
    localePosterUrl: String?,
    items: List<MetaPreview>,
): List<MetaPreview> {
    fun swaps(preview: MetaPreview): Boolean = preview.type == type &&
        preview.id == id &&
        preview.poster != localePosterUrl &&
        (!preview.addonSourced || preview.poster.isNullOrBlank())

    if (localePosterUrl.isNullOrBlank() || items.isEmpty()) return items
    if (items.none { preview -> swaps(preview) }) {
        return items
    }
    return items.map { preview ->
        if (swaps(preview)) {
            preview.copy(poster = localePosterUrl)
        } else {
            preview
        }
    }
}
