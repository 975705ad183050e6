package app.selvivia.androidtv.domain.model

/** A scraped page rendered as a stack of titled rows. */
data class ScreenSpec(
    val title: String,
    val rows: List<ScrapedRow>
)
