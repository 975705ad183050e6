// Stand-in: media3's FFmpeg audio extension (decoder-ffmpeg) is not published to any registry.
// This renderer declines every format, so playback uses the platform MediaCodec audio renderer.
package androidx.media3.decoder.ffmpeg

import android.os.Handler
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.BaseRenderer
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink

class FfmpegAudioRenderer(
    @Suppress("UNUSED_PARAMETER") eventHandler: Handler?,
    @Suppress("UNUSED_PARAMETER") eventListener: AudioRendererEventListener?,
    @Suppress("UNUSED_PARAMETER") audioSink: AudioSink,
) : BaseRenderer(C.TRACK_TYPE_AUDIO) {
    /** Passthrough of the decoded output to an optical (S/PDIF) receiver; no decoder here to apply it. */
    var forceOpticalPassthrough: Boolean = false

    override fun getName(): String = "FfmpegAudioRenderer"

    override fun supportsFormat(format: Format): Int = RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE)

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) = Unit

    override fun isReady(): Boolean = false

    override fun isEnded(): Boolean = true
}
