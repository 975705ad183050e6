/*
 * Immutable state for one named row of previews, with its own loading flag and rowKey.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import app.selvivia.androidtv.domain.stremio.MetaPreview

data class HubDetailRowState(val name: String, val items: List<MetaPreview>, val isLoading: Boolean, val rowKey: String)
