package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * A list element that addons send either as text ("Drama") or as an object with a name
 * ({"id":18,"name":"Drama"}). Both decode to the text; anything else decodes to "".
 */
object GenreItemSerializer : KSerializer<String> {
    override val descriptor = PrimitiveSerialDescriptor("GenreItem", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        if (decoder !is JsonDecoder) return decoder.decodeString()
        return when (val element = decoder.decodeJsonElement()) {
            is JsonPrimitive -> element.contentOrNull.orEmpty()
            is JsonObject -> element["name"]?.jsonPrimitive?.contentOrNull.orEmpty()
            else -> ""
        }
    }

    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}
