/*
 * Abstract base that keeps the output object given at construction; subclasses supply both
 * JsonObject-returning methods.
 */
package androidx.media3.extractor.flv;

import com.grack.nanojson.JsonObject;

public abstract class TagPayloadReader {
  public Object output;

  public TagPayloadReader(Object o) {
    this.output = o;
  }
  public abstract JsonObject forAvatarExtraction();
  public abstract JsonObject forUploaderUrlExtraction();
}
