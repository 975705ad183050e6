package app.selvivia.androidtv.ui.takeover

/** The cast takeover's tabs, in tab order. */
enum class CreditsTab { CAST, CREW }
