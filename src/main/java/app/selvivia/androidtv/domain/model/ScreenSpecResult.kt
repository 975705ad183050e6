/*
 * Outcome of loading a screen: its spec, or an error message.
 */
package app.selvivia.androidtv.domain.model

sealed class ScreenSpecResult {
    data class Available(val spec: ScreenSpec) : ScreenSpecResult()
    data class Error(val message: String) : ScreenSpecResult()
}
