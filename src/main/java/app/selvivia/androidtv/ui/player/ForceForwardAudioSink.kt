package app.selvivia.androidtv.ui.player

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink

/**
 * Audio sink for Dolby Digital conversion: AC-3 is always accepted as direct (passthrough) output,
 * whatever the device reports, so an AC-3 stream or the AC-3 made by conversion is forwarded to the
 * receiver untouched. Everything else is answered by the wrapped sink.
 */
class ForceForwardAudioSink(sink: AudioSink) : ForwardingAudioSink(sink) {
    override fun supportsFormat(format: Format): Boolean =
        format.sampleMimeType == MimeTypes.AUDIO_AC3 || super.supportsFormat(format)

    override fun getFormatSupport(format: Format): Int =
        if (format.sampleMimeType == MimeTypes.AUDIO_AC3) AudioSink.SINK_FORMAT_SUPPORTED_DIRECTLY
        else super.getFormatSupport(format)
}
