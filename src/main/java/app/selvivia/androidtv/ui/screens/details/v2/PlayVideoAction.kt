/*
 * Callback that passes its fixed video to onSelect when invoked.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import app.selvivia.androidtv.domain.stremio.Video

private class PlayVideoAction(
    private val onSelect: (Video) -> Unit,
    private val video: Video
) : () -> Unit {
    override fun invoke() {
        onSelect(video)
        return kotlin.Unit
    }
}
