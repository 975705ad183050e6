/*
 * Converts ManifestResource to and from JSON, accepting a bare string or an object on read.
 * Reading looks at the raw JSON element and sends objects through the ManifestResourceObject
 * serializer. Writing uses the short string form whenever both list fields are null, so such
 * values round-trip as strings.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive

// A manifest resource is either a plain name string or an object with name, types and idPrefixes.
object ManifestResourceSerializer : KSerializer<ManifestResource> {
    /**
     * The object form's descriptor is used even though the string form can also be written.
     */
    override val descriptor: SerialDescriptor = ManifestResourceObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): ManifestResource {
        // The raw JSON tree is needed to tell the two shapes apart, so any non-JSON format fails
        // here.
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw SerializationException("ManifestResourceSerializer can only be used with JSON")
        
        val element = jsonDecoder.decodeJsonElement()
        return if (element is JsonPrimitive) {
            // Any primitive is read by its content, so the number 5 becomes the name "5".
            ManifestResource(name = element.content, types = null, idPrefixes = null)
        } else {
            val obj = jsonDecoder.json.decodeFromJsonElement(ManifestResourceObject.serializer(), element)
            ManifestResource(name = obj.name, types = obj.types, idPrefixes = obj.idPrefixes)
        }
    }

    override fun serialize(encoder: Encoder, value: ManifestResource) {
        val jsonEncoder = encoder as? JsonEncoder
            ?: throw SerializationException("ManifestResourceSerializer can only be used with JSON")
        
        // An empty types list still counts as set, so it is written in object form.
        if (value.types == null && value.idPrefixes == null) {
            jsonEncoder.encodeJsonElement(JsonPrimitive(value.name))
        } else {
            jsonEncoder.encodeSerializableValue(
                ManifestResourceObject.serializer(), 
                ManifestResourceObject(
                    name = value.name, 
                    types = value.types, 
                    idPrefixes = value.idPrefixes
                )
            )
        }
    }
}
