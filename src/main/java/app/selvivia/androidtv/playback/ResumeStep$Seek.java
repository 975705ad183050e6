/*
 * Value wrapping a position in milliseconds. Equality and hashing use only ms.
 */
package app.selvivia.androidtv.playback;

public final class ResumeStep$Seek {
  public final long ms;

  public ResumeStep$Seek(long ms) {
    super();
    this.ms = ms;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Seek(ms=");
    builder.append(this.ms);
    builder.append(')');
    return builder.toString();
  }

  @Override
  public int hashCode() {
    // Long.hashCode XORs the high and low 32 bits, so 5000 hashes to 5000.
    return Long.hashCode(this.ms);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o instanceof ResumeStep$Seek) {
      ResumeStep$Seek seek = (ResumeStep$Seek) o;
      return this.ms == seek.ms;
    } else {
      return false;
    }
  }
}
