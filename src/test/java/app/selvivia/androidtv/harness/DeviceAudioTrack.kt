// Stand-in for the device's audio output under Robolectric, for the tests and the start harness.
package app.selvivia.androidtv.harness

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The device's audio output, for the start harness and the tests (robolectric.properties registers it):
 * it plays what it is given at the track's rate while started. Robolectric's own counts all it is given
 * as played at once, which would run a player's clock through a whole title in moments.
 */
@Implements(AudioTrack::class)
class DeviceAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var played = 0L       // frames played before the last start
    private var startedAt = -1L   // when it last started; -1 while paused or stopped

    @Implementation protected fun native_start() { startedAt = SystemClock.elapsedRealtime() }
    @Implementation protected fun native_pause() { played = playedFrames(); startedAt = -1 }
    @Implementation protected fun native_stop() = native_pause()
    @Implementation override fun flush() { super.flush(); played = 0; if (startedAt >= 0) startedAt = SystemClock.elapsedRealtime() }
    @Implementation override fun getPlaybackHeadPosition(): Int = minOf(super.getPlaybackHeadPosition().toLong(), playedFrames()).toInt()

    private fun playedFrames() = played + if (startedAt < 0) 0 else (SystemClock.elapsedRealtime() - startedAt) * track.sampleRate / 1000
}
