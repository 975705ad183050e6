/*
 * Serializer for a nullable String field whose JSON may hold text or a number. A number is kept as
 * its literal text. Decoding needs a JsonDecoder, and any other decoder yields null without
 * reading. Encoding writes either a string or null.
 */
package app.selvivia.androidtv.domain.stremio;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonPrimitive;

public final class StringOrNumberSerializer implements KSerializer<String> {
    public static final StringOrNumberSerializer INSTANCE;
    public static final SerialDescriptor descriptor;

    static {
        INSTANCE = new StringOrNumberSerializer();
        // Declared as a nullable primitive of STRING kind named "StringOrNumber", so formats see
        // it as an optional string.
        descriptor = SerialDescriptorsKt.getNullable(SerialDescriptorsKt.PrimitiveSerialDescriptor("StringOrNumber", PrimitiveKind.STRING.INSTANCE));
    }

    // Accepts JSON strings and numbers as text; booleans and non-primitives become null
    @Override
    public final String deserialize(Decoder decoder) {
        JsonDecoder jsonDecoder = decoder instanceof JsonDecoder ? (JsonDecoder) decoder : null;
        if (jsonDecoder != null) {
            JsonElement jsonDecodeJsonElement = jsonDecoder.decodeJsonElement();
            if (!(jsonDecodeJsonElement instanceof JsonNull) && (jsonDecodeJsonElement instanceof JsonPrimitive)) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive) jsonDecodeJsonElement;
                // The quoted "42" and the bare number 42 both give "42", and 3.5 gives "3.5". An
                // unquoted true or false parses as a boolean, so it falls to null.
                return jsonPrimitive.isString() ? jsonPrimitive.getContent() : JsonElementKt.getBooleanOrNull(jsonPrimitive) == null ? jsonPrimitive.getContent() : null;
            }
            return null;
        }
        return null;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, String value) {
        if (value == null) {
            encoder.encodeNull();
        } else {
            // Numbers do not come back as numbers: a value decoded from 42 is written as the
            // string "42".
            encoder.encodeString(value);
        }
    }
}
