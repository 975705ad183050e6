/*
 * Defines every message on the remote control link as one sealed hierarchy that
 * kotlinx.serialization encodes as a JSON object whose "t" field names the variant, so a single
 * decoder can dispatch playback commands, the hello handshake, position ticks and state updates.
 */
package app.selvivia.androidtv.playback.remote

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Messages exchanged over the remote control connection.
 * The concrete type is written to the `"t"` class discriminator.
 */
@Serializable
@JsonClassDiscriminator("t")
sealed interface RemoteMessage {
    /** Playback control commands. */
    @Serializable @SerialName("play") data object Play : RemoteMessage
    /**
     * Data objects have no fields, so this encodes as only {"t":"pause"}.
     */
    @Serializable @SerialName("pause") data object Pause : RemoteMessage
    /**
     * positionMs has no default, so decoding fails without it.
     */
    @Serializable @SerialName("seek") data class Seek(val positionMs: Long) : RemoteMessage
    @Serializable @SerialName("pickAudio") data class PickAudio(
        val groupIndex: Int,
        val trackIndexInGroup: Int,
    ) : RemoteMessage
    /**
     * A missing id decodes as null.
     */
    @Serializable @SerialName("pickSubtitle") data class PickSubtitle(
        val id: String? = null,
    ) : RemoteMessage

    /** Setup info and playback state updates. */
    @Serializable @SerialName("hello") data class Hello(
        val name: String,
        @EncodeDefault val protocolVersion: Int = 1,
        @Required val appVersion: String = "0.9.6-beta",
    ) : RemoteMessage

    /**
     * Every field has a default, so absent keys decode as 0 or false.
     */
    @Serializable @SerialName("tick") data class Tick(
        val positionMs: Long = 0,
        val durationMs: Long = 0,
        val isPlaying: Boolean = false,
        val isBuffering: Boolean = false,
    ) : RemoteMessage

    /**
     * playback defaults to null, so {"t":"state"} alone is valid.
     */
    @Serializable @SerialName("state") data class State(
        val playback: RemotePlayback? = null,
    ) : RemoteMessage
}
