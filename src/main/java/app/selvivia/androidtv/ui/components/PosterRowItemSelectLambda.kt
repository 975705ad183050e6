/*
 * Turns a selected index into a MetaPreview from the row's items and replaces it with cached
 * resolved metadata through a QrCodeKt helper. It then hands the result to the select callback.
 * Kind 0 uses the PosterRow helper; kind 1 and every other kind use the ResultsGrid helper.
 */
package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.stremio.MetaPreview

class PosterRowItemSelectLambda(
    private val items: List<MetaPreview>,
    private val onItemSelect: Function1<MetaPreview, Any?>?,
    private val resolvedMetaCache: Map<Any?, Any?>?,
    private val kind: Int,
) : Function1<Int, Unit> {
    override fun invoke(intValue: Int) {
        when (kind) {
            // An out-of-range index does nothing. Kinds 0 and 1 require a non-null callback, while
            // other kinds skip the call when it is null.
            0 -> items.getOrNull(intValue)?.let { item ->
                onItemSelect!!(QrCodeKt.`PosterRow_fRp682M$resolvedMeta`(resolvedMetaCache, item))
            }
            1 -> items.getOrNull(intValue)?.let { item ->
                onItemSelect!!(QrCodeKt.`ResultsGrid_u52hGrw$resolvedMeta`(resolvedMetaCache, item))
            }
            else -> items.getOrNull(intValue)?.let { item ->
                onItemSelect?.invoke(QrCodeKt.`ResultsGrid_u52hGrw$resolvedMeta`(resolvedMetaCache, item))
            }
        }
    }
}
