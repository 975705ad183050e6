/*
 * Decodes an Int by way of a long so that out-of-range input does not overflow. A JSON decoder has
 * its element read as a primitive and converted to long, and any other decoder reads a long
 * directly. Any negative value, or any value above Int.MAX_VALUE, is replaced with Int.MAX_VALUE.
 * Encoding writes the int unchanged.
 */
package app.selvivia.androidtv.network;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Serializes an <code>Int</code> and deserializes it from a long, mapping values outside
 * <code>0..Int.MAX_VALUE</code> to <code>Int.MAX_VALUE</code>.
 */
public final class ClampedIntSerializer implements KSerializer<Integer> {
  public static final ClampedIntSerializer INSTANCE = new ClampedIntSerializer();
  public static final SerialDescriptor descriptor =
          SerialDescriptorsKt.PrimitiveSerialDescriptor("ClampedInt", PrimitiveKind.INT.INSTANCE);

  @Override
  public SerialDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public void serialize(Encoder encoder, Integer value) {
    encoder.encodeInt(value);
  }

  @Override
  public Integer deserialize(Decoder decoder) {
    long value;
    if (decoder instanceof JsonDecoder) {
      JsonElement element = ((JsonDecoder) decoder).decodeJsonElement();
      JsonPrimitive primitive = JsonElementKt.getJsonPrimitive(element);
      value = JsonElementKt.getLong(primitive);
    } else {
      value = decoder.decodeLong();
    }

    // Negatives go to the maximum, not to zero. For example, -1 and 3000000000 both become
    // 2147483647, while 0 and 42 pass through unchanged.
    if (value < 0 || value > Integer.MAX_VALUE) {
      value = Integer.MAX_VALUE;
    }
    return (int) value;
  }
}
