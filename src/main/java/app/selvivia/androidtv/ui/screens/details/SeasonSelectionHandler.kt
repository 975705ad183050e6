/*
 * Stores a picked season number (kind 0) or episode Video (other kinds) into a shared state, but
 * only when contentType is exactly "series"; for other types the value is still cast and the state
 * stays unchanged.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.domain.stremio.Video

// Stores the selected season or episode, only for series.
class SeasonSelectionHandler(
    private val contentType: String,
    private val state: MutableState<Any?>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val season = value as Int
                if (contentType == "series") state.value = season
            }
            else -> {
                val video = value as Video
                if (contentType == "series") state.value = video
            }
        }
    }
}
