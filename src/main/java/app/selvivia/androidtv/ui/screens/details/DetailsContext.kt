/*
 * Pairs a content type with an id, visible only inside this module.
 */
package app.selvivia.androidtv.ui.screens.details

internal data class DetailsContext(val type: String, val id: String)
