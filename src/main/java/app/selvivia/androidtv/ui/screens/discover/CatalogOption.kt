/*
 * Pairs a catalog definition with its text label as one option.
 */
package app.selvivia.androidtv.ui.screens.discover

import app.selvivia.androidtv.domain.model.CatalogDefinition

data class CatalogOption(
    val definition: CatalogDefinition,
    val label: String,
)
