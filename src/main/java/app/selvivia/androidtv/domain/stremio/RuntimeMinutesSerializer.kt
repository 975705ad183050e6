package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Episode runtime in minutes, sent as a number (45) or as text ("45 min"). Text is read up to the
 * first non-digit; anything without a leading number is null.
 */
object RuntimeMinutesSerializer : KSerializer<Int?> {
    override val descriptor = PrimitiveSerialDescriptor("RuntimeMinutes", PrimitiveKind.INT).nullable

    override fun deserialize(decoder: Decoder): Int? {
        if (decoder !is JsonDecoder) return decoder.decodeInt()
        val primitive = decoder.decodeJsonElement() as? JsonPrimitive ?: return null
        val text = primitive.contentOrNull?.trim() ?: return null
        return text.toDoubleOrNull()?.toInt() ?: text.takeWhile { it.isDigit() }.toIntOrNull()
    }

    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }
}
