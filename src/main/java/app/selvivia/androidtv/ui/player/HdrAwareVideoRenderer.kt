package app.selvivia.androidtv.ui.player

import android.media.MediaFormat
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer

/**
 * MediaCodec video renderer that reports the decoder's output colour metadata, can play Dolby
 * Vision profile 7 on the HEVC decoder (its base layer is HEVC HDR10), and can drop HDR10+
 * dynamic metadata before it reaches the decoder.
 */
class HdrAwareVideoRenderer(
    builder: MediaCodecVideoRenderer.Builder,
    private val mapDv7ToHevc: Boolean,
    private val stripHdr10Plus: Boolean,
    private val onVideoMetadata: ((DecoderVideoMetadata) -> Unit)?,
) : MediaCodecVideoRenderer(builder) {

    override fun getDecoderInfos(
        mediaCodecSelector: MediaCodecSelector,
        format: Format,
        requiresSecureDecoder: Boolean,
    ): List<MediaCodecInfo> {
        val infos = super.getDecoderInfos(mediaCodecSelector, format, requiresSecureDecoder)
        if (!mapDv7ToHevc || format.sampleMimeType != MimeTypes.VIDEO_DOLBY_VISION ||
            extractDvProfileNumber(listOfNotNull(format.codecs)) != 7
        ) return infos
        val hevc = format.buildUpon().setSampleMimeType(MimeTypes.VIDEO_H265).setCodecs(null).build()
        return super.getDecoderInfos(mediaCodecSelector, hevc, requiresSecureDecoder)
    }

    override fun handleInputBufferSupplementalData(buffer: DecoderInputBuffer) {
        if (!stripHdr10Plus) super.handleInputBufferSupplementalData(buffer)
    }

    override fun onOutputFormatChanged(format: Format, mediaFormat: MediaFormat?) {
        super.onOutputFormatChanged(format, mediaFormat)
        if (mediaFormat != null) onVideoMetadata?.invoke(mediaFormat.toDecoderVideoMetadata())
    }
}
