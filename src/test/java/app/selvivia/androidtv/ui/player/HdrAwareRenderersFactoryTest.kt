/*
 * Builds the app's renderers factory with a chosen audio sink mode and extension renderer mode. It
 * calls createRenderers directly and checks the order and flags of the renderers returned. The
 * helper passes the main looper's handler and no-op listeners, since only the list matters. The
 * last test covers the Dolby Vision codec-string helpers on their own.
 */
package app.selvivia.androidtv.ui.player

import android.os.Handler
import android.os.Looper
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.text.TextRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Player engine construction: the renderer list the app's factory hands to ExoPlayer. */
@RunWith(RobolectricTestRunner::class)
class HdrAwareRenderersFactoryTest {
    /**
     * The other constructor arguments are fixed, so only the sink mode and the extension mode vary
     * between tests; decoder fallback is on in every case.
     */
    private fun renderers(mode: HdrAwareRenderersFactory.AudioSinkMode, extensions: Int) =
        HdrAwareRenderersFactory(ApplicationProvider.getApplicationContext(), true, false, mode, null)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(extensions)
            .createRenderers(
                Handler(Looper.getMainLooper()),
                object : VideoRendererEventListener {},
                object : AudioRendererEventListener {},
                { },
                { },
            )

    @Test
    fun preferModePutsFfmpegAudioBeforeMediaCodecAndForcesPassthroughForAc3() {
        val list = renderers(HdrAwareRenderersFactory.AudioSinkMode.AC3_TRANSCODE, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        // The app's own video renderer comes first, ahead of any audio renderer.
        assertTrue(list[0] is HdrAwareVideoRenderer)
        val ffmpeg = list.indexOfFirst { it is FfmpegAudioRenderer }
        val mediaCodecAudio = list.indexOfFirst { it is MediaCodecAudioRenderer }
        // ffmpeg equal to mediaCodecAudio - 1 puts the FFmpeg renderer directly before MediaCodec
        // audio, and ExoPlayer offers a track to renderers in list order.
        assertEquals(mediaCodecAudio - 1, ffmpeg)
        // In AC3_TRANSCODE mode the FFmpeg renderer has forceOpticalPassthrough set.
        assertTrue((list[ffmpeg] as FfmpegAudioRenderer).forceOpticalPassthrough)
        // The text renderer follows MediaCodec audio directly, so moving FFmpeg ahead left no
        // renderer between them.
        assertTrue(list[mediaCodecAudio + 1] is TextRenderer)
    }

    @Test
    fun onModeKeepsExtensionsAfterMediaCodecAudio() {
        val list = renderers(HdrAwareRenderersFactory.AudioSinkMode.STEREO_PCM, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        val ffmpeg = list.indexOfFirst { it is FfmpegAudioRenderer }
        // In ON mode FFmpeg sits directly after MediaCodec audio, the reverse of PREFER above.
        assertEquals(list.indexOfFirst { it is MediaCodecAudioRenderer } + 1, ffmpeg)
        // With STEREO_PCM the passthrough flag stays off.
        assertEquals(false, (list[ffmpeg] as FfmpegAudioRenderer).forceOpticalPassthrough)
    }

    @Test
    fun dolbyVisionCodecStrings() {
        // The profile number is read from the dvhe entry in the codec list ("07" gives 7); a list
        // without such an entry gives null.
        assertEquals(7, extractDvProfileNumber(listOf("hvc1.2.4.L153,dvhe.07.06")))
        assertEquals(null, extractDvProfileNumber(listOf("avc1.640028")))
        // The label depends on the profile: "dvhe.08" gives "DV/HDR10", "dvhe.05" gives "DV", and
        // a plain HEVC string gives null.
        assertEquals("DV/HDR10", hdrInfoFromDvCodec("dvhe.08.06"))
        assertEquals("DV", hdrInfoFromDvCodec("dvhe.05.06"))
        assertEquals(null, hdrInfoFromDvCodec("hvc1.2.4.L153"))
    }
}
