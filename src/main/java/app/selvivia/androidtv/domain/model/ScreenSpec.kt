package app.selvivia.androidtv.domain.model

/** A screen rendered as a stack of catalog rows under a title. */
data class ScreenSpec(
    val title: String,
    val rows: List<CatalogDefinition>
)
