package app.selvivia.androidtv.ui.components;


/**
 * Blur with a fixed radius of 25; [cacheKey] is derived from that radius. */
public final class BlurTransformation {
  /**
   * Built from the same radius 25 as hashCode and toString. Change all three together so cached
   * results stay keyed by radius.
   */
  public final String cacheKey = "blur_" + 25;

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof BlurTransformation)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    return Integer.hashCode(25);
  }

  @Override
  public final String toString() {
    return "BlurTransformation(radius=25)";
  }
}
