package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.SavedCollection

import kotlin.comparisons.compareValues

/**
 * Kind 0 orders catalog definitions by home order; any other kind orders saved
 * collections newest first.
 */
public class BoardViewModelComparator(private val kind: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        // Mixing definitions and collections in one sort throws ClassCastException.
        return when (kind) {
            // Ascending home order. The else branch swaps b and a, so larger savedAt sorts first.
            0 -> compareValues((a as CatalogDefinition).homeOrder, (b as CatalogDefinition).homeOrder)
            else -> compareValues((b as SavedCollection).savedAt, (a as SavedCollection).savedAt)
        }
    }
}
