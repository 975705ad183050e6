package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * One-shot values handed from navigation to the next details page: the preview the caller already
 * has, and the flag that autoplays the trailer at once. (R8 merged these into MathUtils.preview and
 * _Collections.armed.)
 */
object DetailsHandoff {
    @JvmField var preview: MetaPreview? = null
    @JvmField var armed: Boolean = false
}
