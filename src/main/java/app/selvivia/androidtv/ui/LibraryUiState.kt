/*
 * Holds the library screen's filters, sort options, item list and focused item as an immutable
 * data class. Its hashCode and toString are overridden to keep a fixed layout that includes a
 * selectedWatchlist slot with no matching property.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.stremio.MetaPreview

data class LibraryUiState(
    val filters: List<LibraryFilter>,
    val selectedFilter: LibraryFilter,
    val sortOptions: List<LibrarySort>,
    val selectedSort: LibrarySort,
    val items: List<MetaPreview> = emptyList(),
    val focusedItem: MetaPreview? = null,
) {
    /**
     * Combines the six properties in declaration order with multiplier 31, and equals is still the
     * generated one, so equal states give equal hashes.
     */
    override fun hashCode(): Int {
        var result = filters.hashCode()
        result = result * 31 + selectedFilter.hashCode()
        // selectedWatchlist is always null and contributes 0
        result = result * 31
        result = result * 31 + sortOptions.hashCode()
        result = result * 31 + selectedSort.hashCode()
        result = result * 31 + items.hashCode()
        result = result * 31 + (focusedItem?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints selectedWatchlist=null as fixed text between selectedFilter and sortOptions.
     */
    override fun toString(): String =
        "LibraryUiState(filters=" + filters + ", selectedFilter=" + selectedFilter +
            ", selectedWatchlist=null, sortOptions=" + sortOptions + ", selectedSort=" + selectedSort +
            ", items=" + items + ", focusedItem=" + focusedItem + ")"
}
