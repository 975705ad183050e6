package app.selvivia.androidtv.playback.trailer

import app.selvivia.androidtv.network.TrailerVideo
import app.selvivia.androidtv.utils.AppLog
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/** Per-embed-attempt state. */
internal class EmbedSession(
  val attempt: Int,
  var video: TrailerVideo?,
) {
  val enteredAt = System.currentTimeMillis()
  var player: YouTubePlayer? = null
  var loadRequested = false
  var reported = false
  var trimArmed = false
  var finished = false
  var positionS = 0f
  var durationS = 0f
  var isPlaying = false
  var sawPlaying = false
  var handOff: TrailerVideo? = null
  var handOffReason: String? = null

  fun elapsedMs(): Long = System.currentTimeMillis() - enteredAt

  /** Loads the video once both the player and the video are set. */
  fun startIfReady() {
    // Returns quietly until both are set, so whichever is set last triggers the load.
    val p = player ?: return
    val v = video ?: return
    // loadRequested makes repeat calls no-ops, so setting player and video in either order loads
    // exactly once. finished blocks any load after the session ends.
    if (loadRequested || finished) return
    loadRequested = true
    trimArmed = v.source == "kinocheck" // armed at LOAD time, not first play
    // kinocheck videos are started 3.35 s in
    val start = if (v.source == "kinocheck") 3.35f else 0f
    AppLog.w("TrailerEmbed", "loadVideo +${elapsedMs()}ms ${v.id} source=${v.source} attempt=$attempt", null)
    p.loadVideo(v.id, start)
  }
}
