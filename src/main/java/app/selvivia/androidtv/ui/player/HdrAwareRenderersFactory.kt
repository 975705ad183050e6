/*
 * Builds the ordered renderer array a Media3 player uses. The array holds one MediaCodec video
 * renderer wrapped in HdrAwareVideoRenderer, then optional extension video decoders loaded by
 * reflection, then a MediaCodec audio renderer whose sink is picked by AudioSinkMode, then
 * optional extension audio decoders that share that same sink, then text, metadata, camera-motion
 * and image renderers. Constructor arguments and the three mutable properties are read only inside
 * createRenderers, so they must be set before the player asks for renderers. Extension classes
 * missing from the classpath are skipped, while any other reflective failure is rethrown as
 * IllegalStateException.
 */
package app.selvivia.androidtv.ui.player

import android.content.Context
import android.os.Handler
import androidx.media3.common.C
import androidx.media3.common.util.Log
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.image.BitmapFactoryImageDecoder
import androidx.media3.exoplayer.image.ImageRenderer
import androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.metadata.MetadataRenderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.exoplayer.video.spherical.CameraMotionRenderer

/**
 * Custom RenderersFactory that threads the "Map Dolby Vision
 * Profile 7 to HEVC" preference through to [HdrAwareVideoRenderer].
 *
 * The renderer list follows DefaultRenderersFactory's order (video →
 * extension video × 3 → audio → extension audio → text → metadata →
 * metadata → camera motion → image).
 *
 * The video renderer is always an [HdrAwareVideoRenderer] built from a
 * [MediaCodecVideoRenderer.Builder]; the audio sink is chosen by
 * [AudioSinkMode].
 */
class HdrAwareRenderersFactory(
    private val context: Context,
    private val mapDv7ToHevc: Boolean,
    private val stripHdr10Plus: Boolean,
    private val audioSinkMode: AudioSinkMode,
    private val onVideoMetadata: ((DecoderVideoMetadata) -> Unit)?
) : RenderersFactory {

    /** Audio sink strategy. */
    enum class AudioSinkMode {
        /**
         * STOCK builds DefaultAudioSink from the Context; the other three modes pass fixed
         * AudioCapabilities to a sink built without a Context.
         */
        STOCK,
        /**
         * Advertises PCM16 and AC3 up to 6 channels, wraps the sink in ForceForwardAudioSink and
         * turns on forceOpticalPassthrough for any loaded FFmpeg audio renderer.
         */
        AC3_TRANSCODE,
        /**
         * Advertises PCM16 only, up to 8 channels.
         */
        PCM_ONLY,
        /**
         * Stereo output: advertises PCM16 only, at most 2 channels, so the sink downmixes.
         */
        STEREO_PCM
    }

    // Shared by the video and audio MediaCodec renderers.
    private val codecAdapterFactory = DefaultMediaCodecAdapterFactory(context)

    /**
     * Holds one of DefaultRenderersFactory's EXTENSION_RENDERER_MODE_* values. OFF skips all
     * reflective loading. PREFER only moves the extension audio renderers ahead of the MediaCodec
     * audio renderer; extension video renderers always follow the MediaCodec video renderer.
     */
    var extensionRendererMode =
        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
    /**
     * Passed to both the video builder and the MediaCodec audio renderer.
     */
    var enableDecoderFallback = false
    /**
     * The same selector is used by the video and the MediaCodec audio renderers.
     */
    var mediaCodecSelector = MediaCodecSelector.DEFAULT

    /**
     * Chainable setters that return this factory; a change only affects renderer arrays created
     * afterwards.
     */
    fun setExtensionRendererMode(mode: Int) = apply { extensionRendererMode = mode }
    fun setEnableDecoderFallback(enabled: Boolean) = apply { enableDecoderFallback = enabled }
    fun setMediaCodecSelector(selector: MediaCodecSelector) = apply { mediaCodecSelector = selector }

    /**
     * Each call builds fresh renderer instances but reuses the single codecAdapterFactory.
     * Position in the list sets preference, which is what the PREFER handling below relies on.
     */
    override fun createRenderers(
        eventHandler: Handler,
        videoRendererEventListener: VideoRendererEventListener,
        audioRendererEventListener: AudioRendererEventListener,
        textRendererOutput: TextOutput,
        metadataRendererOutput: MetadataOutput
    ): Array<Renderer> {
        val renderersList = ArrayList<Renderer>()

        // --- Video leg ---
        val videoRenderer: Renderer = run {
            // The builder is handed to HdrAwareVideoRenderer unbuilt, together with the
            // DV7-to-HEVC, HDR10+ stripping and metadata-callback options.
            val builder = MediaCodecVideoRenderer.Builder(context)
                .setCodecAdapterFactory(codecAdapterFactory)
                .setMediaCodecSelector(mediaCodecSelector)
                // 5000L matches DefaultRenderersFactory.DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS.
                .setAllowedJoiningTimeMs(5000L)
                .setEnableDecoderFallback(enableDecoderFallback)
                .setEventHandler(eventHandler)
                .setEventListener(videoRendererEventListener)
                .setMaxDroppedFramesToNotify(DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY)
            HdrAwareVideoRenderer(builder, mapDv7ToHevc, stripHdr10Plus, onVideoMetadata)
        }
        renderersList.add(videoRenderer)

        // --- Extension video renderers (no-op when extensionRendererMode = OFF) ---
        if (extensionRendererMode != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF) {
            // Starts at 1, just after the video renderer. Each successful insert returns index +
            // 1, and a missing class returns the index unchanged, so the VP9, AV1 and FFmpeg order
            // is kept. For example, with VP9 absent and AV1 present, AV1 lands at 1 and FFmpeg at
            // 2.
            var extensionIndex = renderersList.size
            extensionIndex = tryAddExtensionRenderer(
                "androidx.media3.decoder.vp9.LibvpxVideoRenderer",
                "VP9",
                renderersList,
                extensionIndex,
                eventHandler,
                videoRendererEventListener
            )
            extensionIndex = tryAddExtensionRenderer(
                "androidx.media3.decoder.av1.Libdav1dVideoRenderer",
                "AV1",
                renderersList,
                extensionIndex,
                eventHandler,
                videoRendererEventListener
            )
            // The returned index is not needed because this is the last video extension.
            tryAddExtensionRenderer(
                "androidx.media3.decoder.ffmpeg.ExperimentalFfmpegVideoRenderer",
                "FFmpeg",
                renderersList,
                extensionIndex,
                eventHandler,
                videoRendererEventListener
            )
        }

        // --- Audio leg ---
        val audioSink: AudioSink = when (audioSinkMode) {
            AudioSinkMode.STOCK -> DefaultAudioSink.Builder(context).build()
            AudioSinkMode.AC3_TRANSCODE,
            AudioSinkMode.PCM_ONLY,
            AudioSinkMode.STEREO_PCM -> {
                // Repeats the mode so a single sink-building path serves the three
                // fixed-capability modes. The STOCK branch only makes the when exhaustive, since
                // the outer when already handled STOCK.
                val caps = when (audioSinkMode) {
                    AudioSinkMode.AC3_TRANSCODE -> AudioCapabilities(
                        intArrayOf(C.ENCODING_PCM_16BIT, C.ENCODING_AC3),
                        /* maxChannelCount= */ 6
                    )
                    AudioSinkMode.PCM_ONLY -> AudioCapabilities(
                        intArrayOf(C.ENCODING_PCM_16BIT),
                        /* maxChannelCount= */ 8
                    )
                    AudioSinkMode.STEREO_PCM -> AudioCapabilities(intArrayOf(C.ENCODING_PCM_16BIT), 2)
                    AudioSinkMode.STOCK -> throw IllegalStateException("unreachable")
                }
                // Built without a Context, so the advertised capabilities are exactly the caps
                // above.
                val sink = DefaultAudioSink.Builder()
                    .setAudioCapabilities(caps)
                    .build()
                // Only AC3_TRANSCODE wraps the sink. Whichever sink results is shared by the
                // MediaCodec audio renderer and every extension audio renderer below.
                if (audioSinkMode == AudioSinkMode.AC3_TRANSCODE) {
                    ForceForwardAudioSink(sink)
                } else {
                    sink
                }
            }
        }
        // Lands at index 1 plus the number of extension video renderers loaded.
        renderersList.add(
            MediaCodecAudioRenderer(
                context,
                codecAdapterFactory,
                mediaCodecSelector,
                enableDecoderFallback,
                eventHandler,
                audioRendererEventListener,
                audioSink
            )
        )

        // --- Extension audio renderers (Midi, Opus, Flac, FFmpeg, Iamf, Mpegh) ---
        if (extensionRendererMode != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF) {
            // Example: video only, with no video extensions, gives size 2. In PREFER mode the
            // index becomes 1, so Midi takes index 1 and pushes the MediaCodec audio renderer to
            // 2. Later extensions then keep going in before it, in load order. In other modes they
            // are appended after it.
            var extensionIndex = renderersList.size
            // In PREFER mode extensions go in front of the MediaCodec audio renderer.
            if (extensionRendererMode == DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER) {
                extensionIndex--
            }
            // Each block follows the same pattern: a missing class is skipped, while a missing
            // constructor or a constructor failure aborts renderer creation. Midi and IAMF take a
            // Context first; the others take only Handler, listener and sink.
            try {
                val clazz = Class.forName("androidx.media3.decoder.midi.MidiRenderer")
                val ctor = clazz.getConstructor(
                    Context::class.java,
                    Handler::class.java,
                    AudioRendererEventListener::class.java,
                    AudioSink::class.java
                )
                val renderer = ctor.newInstance(
                    context,
                    eventHandler,
                    audioRendererEventListener,
                    audioSink
                ) as Renderer
                // Post-increment keeps the next extension after this one while staying ahead of
                // the MediaCodec renderer in PREFER mode.
                renderersList.add(extensionIndex++, renderer)
                Log.i(TAG, "Loaded MidiRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not on classpath — silent skip.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating MIDI extension", e)
            }
            try {
                val clazz = Class.forName("androidx.media3.decoder.opus.LibopusAudioRenderer")
                val ctor = clazz.getConstructor(
                    Handler::class.java,
                    AudioRendererEventListener::class.java,
                    AudioSink::class.java
                )
                val renderer = ctor.newInstance(
                    eventHandler,
                    audioRendererEventListener,
                    audioSink
                ) as Renderer
                renderersList.add(extensionIndex++, renderer)
                Log.i(TAG, "Loaded LibopusAudioRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not on classpath — silent skip.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating Opus extension", e)
            }
            try {
                val clazz = Class.forName("androidx.media3.decoder.flac.LibflacAudioRenderer")
                val ctor = clazz.getConstructor(
                    Handler::class.java,
                    AudioRendererEventListener::class.java,
                    AudioSink::class.java
                )
                val renderer = ctor.newInstance(
                    eventHandler,
                    audioRendererEventListener,
                    audioSink
                ) as Renderer
                renderersList.add(extensionIndex++, renderer)
                Log.i(TAG, "Loaded LibflacAudioRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not on classpath — silent skip.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating FLAC extension", e)
            }
            try {
                val clazz = Class.forName("androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer")
                val ctor = clazz.getConstructor(
                    Handler::class.java,
                    AudioRendererEventListener::class.java,
                    AudioSink::class.java
                )
                val renderer = ctor.newInstance(
                    eventHandler,
                    audioRendererEventListener,
                    audioSink
                ) as Renderer
                renderersList.add(extensionIndex++, renderer)
                Log.i(TAG, "Loaded FfmpegAudioRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not on classpath — silent skip.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating FFmpeg extension", e)
            }
            try {
                val clazz = Class.forName("androidx.media3.decoder.iamf.LibiamfAudioRenderer")
                val ctor = clazz.getConstructor(
                    Context::class.java,
                    Handler::class.java,
                    AudioRendererEventListener::class.java,
                    AudioSink::class.java
                )
                val renderer = ctor.newInstance(
                    context,
                    eventHandler,
                    audioRendererEventListener,
                    audioSink
                ) as Renderer
                renderersList.add(extensionIndex++, renderer)
                Log.i(TAG, "Loaded LibiamfAudioRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not on classpath — silent skip.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating IAMF extension", e)
            }
            try {
                val clazz = Class.forName("androidx.media3.decoder.mpegh.MpeghAudioRenderer")
                val ctor = clazz.getConstructor(
                    Handler::class.java,
                    AudioRendererEventListener::class.java,
                    AudioSink::class.java
                )
                val renderer = ctor.newInstance(
                    eventHandler,
                    audioRendererEventListener,
                    audioSink
                ) as Renderer
                // No increment, since MPEG-H is the last audio extension.
                renderersList.add(extensionIndex, renderer)
                Log.i(TAG, "Loaded MpeghAudioRenderer.")
            } catch (e: ClassNotFoundException) {
                // Extension not on classpath — silent skip.
            } catch (e: Exception) {
                throw IllegalStateException("Error instantiating MPEG-H extension", e)
            }
        }

        // AC3_TRANSCODE: force optical passthrough on the FFmpeg audio renderers.
        if (audioSinkMode == AudioSinkMode.AC3_TRANSCODE) {
            // FfmpegAudioRenderer is referenced directly here, so it must be on the compile
            // classpath. Instances only exist when extension mode is not OFF and the reflective
            // load above succeeded; otherwise the filter is empty and nothing changes.
            val ffmpegClass = FfmpegAudioRenderer::class.java
            val ffmpegRenderers = renderersList.filter { ffmpegClass.isInstance(it) }
            for (r in ffmpegRenderers) {
                (r as FfmpegAudioRenderer).forceOpticalPassthrough = true
            }
        }

        // --- Text / metadata / camera / image legs ---
        renderersList.add(TextRenderer(textRendererOutput, eventHandler.looper))
        // Two MetadataRenderers share the same output, matching the metadata → metadata slots in
        // the class documentation.
        renderersList.add(MetadataRenderer(metadataRendererOutput, eventHandler.looper))
        renderersList.add(MetadataRenderer(metadataRendererOutput, eventHandler.looper))
        renderersList.add(CameraMotionRenderer())
        // The image renderer gets a BitmapFactory-based decoder and null as its second argument.
        renderersList.add(ImageRenderer(BitmapFactoryImageDecoder.Factory(context), null))

        // The final order is video, extension video, then audio and extension audio (arranged by
        // mode), then text, two metadata, camera motion and image.
        return renderersList.toTypedArray()
    }

    /**
     * Loads a video extension by class name and calls its (long joining time, Handler, listener,
     * int max dropped frames) constructor with DefaultRenderersFactory's defaults. The renderer is
     * inserted at index, and the method returns the index the next extension should use.
     */
    private fun tryAddExtensionRenderer(
        className: String,
        readableName: String,
        list: ArrayList<Renderer>,
        index: Int,
        handler: Handler,
        listener: VideoRendererEventListener
    ): Int {
        try {
            val rendererClass = Class.forName(className)
            val constructor = rendererClass.getConstructor(
                Long::class.javaPrimitiveType,
                Handler::class.java,
                VideoRendererEventListener::class.java,
                Int::class.javaPrimitiveType
            )
            val renderer = constructor.newInstance(
                DefaultRenderersFactory.DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS,
                handler,
                listener,
                DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY
            ) as Renderer
            list.add(index, renderer)
            return index + 1
        } catch (e: ClassNotFoundException) {
            // Extension not linked — silently skip.
            return index
        } catch (e: Exception) {
            // Any failure other than a missing class, such as a wrong constructor signature or an
            // exception thrown inside the constructor, stops renderer creation, and readableName
            // identifies which extension failed.
            throw IllegalStateException("Error instantiating $readableName extension", e)
        }
    }

    companion object {
        /**
         * Reuses DefaultRenderersFactory's tag, so the "Loaded …" messages appear under that name
         * in the log.
         */
        private const val TAG = "DefaultRenderersFactory"
    }
}
