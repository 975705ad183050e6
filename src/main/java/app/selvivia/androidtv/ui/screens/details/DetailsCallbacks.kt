/*
 * Sends one UI event value to a DetailsViewModel method picked by the fixed kind: kinds 0 and 1
 * highlight a season, 2 selects one, 3 selects a credits season, and any other kind focuses a
 * similar item.
 */
package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.MetaPreview

// Forwards season and similar-item events to the view model.
class DetailsCallbacks(
    private val model: DetailsViewModel,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                model.highlightSeason(value as Int)
            }
            1 -> {
                model.highlightSeason(value as Int)
            }
            2 -> {
                model.selectSeason(value as Int)
            }
            3 -> {
                // Only this branch accepts a null value and passes it on to selectCreditsSeason.
                model.selectCreditsSeason(value as Int?)
            }
            else -> {
                model.setFocusedSimilarItem(value as MetaPreview)
            }
        }
    }
}
