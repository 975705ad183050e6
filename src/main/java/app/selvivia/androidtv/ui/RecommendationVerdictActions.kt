/*
 * Pairs a per-item verdict lookup, which may yield null, with a setter taking item and verdict.
 */
package app.selvivia.androidtv.ui

data class RecommendationVerdictActions(
    val verdictOf: (itemId: String) -> app.selvivia.androidtv.data.buddytaste.RecommendationVerdict?,
    val set: (
        itemId: String,
        verdict: app.selvivia.androidtv.data.buddytaste.RecommendationVerdict,
    ) -> Unit,
)
