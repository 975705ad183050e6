package app.selvivia.androidtv.domain.model

/**
 * The families a drill-in row can open (keyword, company or network titles); [key] is the route
 * segment, and [presetOrderHub] the hub whose preset order orders the drill-in's rows.
 */
enum class DrillInFamily(val key: String, val presetOrderHub: String?) {
    Keywords("keywords", null),
    Companies("companies", "studios"),
    Networks("networks", "watch_providers"),
}
