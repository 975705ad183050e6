package app.selvivia.androidtv.domain.model

/** The families a drill-in row can open (keyword, company or network titles); [key] is the route segment. */
enum class DrillInFamily(val key: String) {
    Keywords("keywords"),
    Companies("companies"),
    Networks("networks"),
}
