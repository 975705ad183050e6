package app.selvivia.androidtv.domain.model

// Built-in sidebar screens (negative ids).
val DEFAULT_SIDEBAR_SCREENS = listOf(
    SidebarScreen(-1, 0, "Search", "search", "grid", "search"),
    SidebarScreen(-2, 1, "My Stuff", "bookmark", "poster_rows", "library"),
    SidebarScreen(-3, 2, "Home", "home", "poster_rows", "home"),
    SidebarScreen(-4, 3, "Genres", "grid", "grid", "genres"),
    SidebarScreen(-5, 4, "Decades", "clock", "grid", "decades"),
)

/**
 * Resolve which catalog rows a sidebar screen should display.
 * Returns null when there is no screen or the screen has no
 * `rowCatalogIds` override; ids without a matching definition
 * are skipped.
 */
internal fun resolveRows(
    screen: SidebarScreen?,
    definitions: List<CatalogDefinition>,
): List<CatalogDefinition>? {
    val ids = screen?.rowCatalogIds ?: return null
    // If two definitions share an id, the later one wins.
    val byId = definitions.associateBy { it.id }
    // The result keeps the override's order and any repeated ids. An empty override yields an
    // empty list, not null.
    return ids.mapNotNull { byId[it] }
}
