/*
 * Renders one money fact for a details slot. The revenue flag picks both the label string resource
 * and the matching enrichment field.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.GapComposer
import androidx.compose.ui.unit.DpKt

import app.selvivia.androidtv.R

// Shows the budget fact, or the revenue fact when [revenue] is set.
internal class ValueFactContent(private val enrichment: ExpandedEnrichment?, private val slot: SlotState, private val revenue: Boolean) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, changed: Int) {
        // The body runs only when composer.shouldExecute allows it, judged from the low two bits
        // of changed. Otherwise the whole group is skipped.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            if (revenue) {
                // A null enrichment passes a null value but still shows the label.
                ValueFact(DpKt.stringResource(R.string.details_pane_revenue, composer), if (enrichment != null) enrichment.revenue else null, slot, composer, 0, 0)
            } else {
                ValueFact(DpKt.stringResource(R.string.details_pane_budget, composer), if (enrichment != null) enrichment.budget else null, slot, composer, 0, 0)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
