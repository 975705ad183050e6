/*
 * Writes one diagnostic line under the StreamPicker tag when the stream takeover opens. It records
 * group and addon counts and the loading flag, with the current stream URL cut to 80 characters
 * and the addon URL cut to 60; null values print as "null".
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.utils.AppLog

class TakeoverOpenedLog(
    private val groups: List<StreamGroup>,
    private val addons: List<AddonInfo>,
    private val loadingMore: Boolean,
    private val stream: Stream?,
    private val addonUrl: String?,
) {
    fun run() {
        AppLog.logError(
            "StreamPicker",
            "Takeover opened: groups=${groups.size} addons=${addons.size} loadingMore=$loadingMore " +
                "currentStream=${stream?.url?.take(80)} currentAddonUrl=${addonUrl?.take(60)}",
        )
    }
}
