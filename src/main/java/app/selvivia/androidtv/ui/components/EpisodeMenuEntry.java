/*
 * Value pairing an EpisodeMenuKind with a label string resource id; two entries are equal only
 * when both match.
 */
package app.selvivia.androidtv.ui.components;

public final class EpisodeMenuEntry {
  public final EpisodeMenuKind kind;
  public final int labelRes;

  public EpisodeMenuEntry(EpisodeMenuKind kind, int labelRes) {
    this.kind = kind;
    this.labelRes = labelRes;
  }

  @Override
  public final boolean equals(Object o) {
    if (this != o) {
      if (o instanceof EpisodeMenuEntry) {
        EpisodeMenuEntry entry = (EpisodeMenuEntry) o;
        if (kind == entry.kind && labelRes == entry.labelRes) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // kind is dereferenced here, so an entry built with a null kind throws NullPointerException on
    // hashing, though equals still works.
    int result = kind.hashCode() * 31;
    return Integer.hashCode(labelRes) + result;
  }

  @Override
  public final String toString() {
    return "EpisodeMenuEntry(kind=" + kind + ", labelRes=" + labelRes + ")";
  }
}
