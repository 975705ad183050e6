package app.selvivia.androidtv.ui.components;

import android.graphics.Bitmap;

import coil.size.Size;
import coil.transform.Transformation;

import kotlin.coroutines.Continuation;

/**
 * Blur with a fixed radius of 25; [cacheKey] is derived from that radius. */
public final class BlurTransformation implements Transformation {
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

  @Override
  public String getCacheKey() {
    return cacheKey;
  }

  /** Three box-blur passes of radius 25 each way (close to a Gaussian) on an ARGB copy of [input]. */
  @Override
  public Object transform(Bitmap input, Size size, Continuation<? super Bitmap> continuation) {
    int w = input.getWidth();
    int h = input.getHeight();
    int[] a = new int[w * h];
    int[] b = new int[w * h];
    input.copy(Bitmap.Config.ARGB_8888, false).getPixels(a, 0, w, 0, 0, w, h);
    for (int pass = 0; pass < 3; pass++) {
      boxBlur(a, b, w, h, 1, w);
      boxBlur(b, a, h, w, w, 1);
    }
    return Bitmap.createBitmap(a, w, h, Bitmap.Config.ARGB_8888);
  }

  /** Blurs each line of [src] into [dst]; a line has [len] pixels [step] apart, lines are [lineStep] apart. */
  private static void boxBlur(int[] src, int[] dst, int len, int lines, int step, int lineStep) {
    int r = 25;
    for (int line = 0; line < lines; line++) {
      int base = line * lineStep;
      for (int i = 0; i < len; i++) {
        int from = Math.max(0, i - r);
        int to = Math.min(len - 1, i + r);
        long sa = 0, sr = 0, sg = 0, sb = 0;
        for (int j = from; j <= to; j++) {
          int p = src[base + j * step];
          sa += p >>> 24;
          sr += (p >> 16) & 0xFF;
          sg += (p >> 8) & 0xFF;
          sb += p & 0xFF;
        }
        int n = to - from + 1;
        dst[base + i * step] = (int) (sa / n) << 24 | (int) (sr / n) << 16 | (int) (sg / n) << 8 | (int) (sb / n);
      }
    }
  }
}
