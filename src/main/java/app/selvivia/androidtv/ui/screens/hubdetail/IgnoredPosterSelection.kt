/*
 * A poster selection callback that ignores the preview and index it receives.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import app.selvivia.androidtv.domain.stremio.MetaPreview

internal object IgnoredPosterSelection : (MetaPreview, Int) -> Unit {
    override fun invoke(preview: MetaPreview, index: Int) = Unit
}
