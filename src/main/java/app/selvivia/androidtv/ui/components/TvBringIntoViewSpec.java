/*
 * Scroll policy that places a focused child at a fixed fraction of its container, and animates the
 * scroll with TvSoftScrollSpec.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.animation.core.SpringSpec;
import androidx.compose.foundation.gestures.BringIntoViewSpec;

public final class TvBringIntoViewSpec implements BringIntoViewSpec {
    public final float parentFraction;
    public final float childFraction;
    public final int parentStartOffsetPx;
    public final SpringSpec scrollAnimationSpec;

    public TvBringIntoViewSpec(float parentFraction, float childFraction, int parentStartOffsetPx) {
        this.parentFraction = parentFraction;
        this.childFraction = childFraction;
        this.parentStartOffsetPx = parentStartOffsetPx;
        this.scrollAnimationSpec = TvScrollSpecKt.TvSoftScrollSpec;
    }

    @Override // androidx.compose.foundation.gestures.BringIntoViewSpec
    public final float calculateScrollDistance(float offset, float size, float containerSize) {
        // (offset + size) - offset reduces to size, and abs keeps it non-negative.
        float childSize = Math.abs((offset + size) - offset);
        boolean childFits = childSize <= containerSize;
        // Example: with parentFraction 0.3, childFraction 0, offset 0 and a 1000px container, a
        // 200px child targets 300. With parentFraction 0.9 the target is 900, but 1000 - 900 = 100
        // < 200, so the next line clamps it to 800.
        float leadingEdgeTarget = (this.parentFraction * containerSize) + this.parentStartOffsetPx - (this.childFraction * childSize);
        // Keep a child that fits fully visible if the preferred position would push it past the end.
        float target = childFits && containerSize - leadingEdgeTarget < childSize ? containerSize - childSize : leadingEdgeTarget;
        // Example: a child at offset 800 with a target of 300 returns 500, scrolling forward so
        // that the child's leading edge lands at 300.
        return offset - target;
    }

    @Override // androidx.compose.foundation.gestures.BringIntoViewSpec
    public final SpringSpec getScrollAnimationSpec() {
        return this.scrollAnimationSpec;
    }
}
