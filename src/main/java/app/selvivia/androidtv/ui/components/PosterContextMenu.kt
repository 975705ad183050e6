/*
 * Pairs a MetaPreview, stored as nav, with its list of PosterContextMenuEntry items.
 */
package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.stremio.MetaPreview

internal data class PosterContextMenu(
    val nav: MetaPreview,
    val entries: List<PosterContextMenuEntry>,
)
