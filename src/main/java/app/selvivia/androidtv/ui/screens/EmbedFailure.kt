/*
 * Value pair of an embed attempt's outcome label and failure reason.
 */
package app.selvivia.androidtv.ui.screens

data class EmbedFailure(
    val outcome: String,
    val reason: String,
)
