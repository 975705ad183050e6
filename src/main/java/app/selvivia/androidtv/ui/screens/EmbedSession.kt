/*
 * Tracks one trailer-playback attempt in the embedded YouTube player. The player and video are set
 * separately, in either order, and startIfReady starts playback once both are present.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.network.TrailerVideo
import app.selvivia.androidtv.utils.AppLog
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/** Per-attempt lifecycle state for the embedded YouTube player. */
class EmbedSession(
    val attempt: Int,
    var video: TrailerVideo?,
) {
    val enteredAt: Long = System.currentTimeMillis()
    var player: YouTubePlayer? = null
    var loadRequested = false
    var sawPlaying = false
    var isPlaying = false
    var finished = false
    var reported = false
    var positionS = 0f
    var durationS = 0f

    fun elapsedMs(): Long = System.currentTimeMillis() - enteredAt

    fun startIfReady() {
        // Returns silently until both player and video are set, so it can be called whenever
        // either arrives.
        val p = player ?: return
        val v = video ?: return
        // The load happens at most once per session, and never after finished is set.
        if (loadRequested || finished) return
        loadRequested = true
        AppLog.w("TrailerEmbed", "loadVideo +${elapsedMs()}ms ${v.id} source=${v.source} attempt=$attempt", null)
        // Kinocheck videos start at 3.35 s; all others start at 0.
        val startSeconds = if (v.source == "kinocheck") 3.35f else 0f
        p.loadVideo(v.id, startSeconds)
    }
}
