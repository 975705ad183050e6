package app.selvivia.androidtv.ui

/**
 * A layout-change-tolerant identity for the selected detail-view item, captured before a
 * tile-layout change so it can be recovered after the swap.
 *
 * - hub items → the [hubItemSlug]
 * - catalog / library items → the [catalogDefId] to stay on
 */
data class LayoutSwapAnchor(
    val hubItemSlug: String? = null,
    val catalogDefId: Int? = null,
)
