package app.selvivia.androidtv.ui.screens.discover

import app.selvivia.androidtv.domain.stremio.MetaPreview

/** Preview callback that ignores its arguments. */
object NoOpPreviewAction : (MetaPreview, Int) -> Unit {
    /**
     * A single shared instance, so every user gets the same callback.
     */
    override fun invoke(p1: MetaPreview, p2: Int) = Unit
}
