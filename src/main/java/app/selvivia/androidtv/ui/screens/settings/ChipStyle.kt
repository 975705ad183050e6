/*
 * Sealed set of two chip variants, each holding one text string, so a when over them can cover
 * every case.
 */
package app.selvivia.androidtv.ui.screens.settings

sealed interface ChipStyle {
    data class Connected(val text: String) : ChipStyle
    data class ComingSoon(val text: String) : ChipStyle
}
