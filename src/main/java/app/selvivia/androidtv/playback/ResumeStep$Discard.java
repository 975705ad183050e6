/*
 * Value holding a single seekToZero flag. Equality and hashing depend only on that flag, so
 * instances with the same flag are interchangeable as keys. toString renders as
 * Discard(seekToZero=...).
 */
package app.selvivia.androidtv.playback;

public final class ResumeStep$Discard {
  public final boolean seekToZero;

  public ResumeStep$Discard(boolean seekToZero) {
    super();
    this.seekToZero = seekToZero;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Discard(seekToZero=");
    builder.append(this.seekToZero);
    builder.append(')');
    return builder.toString();
  }

  @Override
  public int hashCode() {
    // Boolean.hashCode returns 1231 for true and 1237 for false.
    return Boolean.hashCode(this.seekToZero);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else {
      boolean isDiscard = o instanceof ResumeStep$Discard;
      boolean result = false;
      if (!isDiscard) {
        return false;
      } else {
        ResumeStep$Discard discard = (ResumeStep$Discard)o;
        if (this.seekToZero == discard.seekToZero) {
          result = true;
        }

        return result;
      }
    }
  }
}
