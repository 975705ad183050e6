/*
 * Immutable TrackShape value holding two Dp sizes and a disc flag, with equality, hashing and a
 * readable string over all three.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;
import androidx.compose.ui.input.key.Key$$ExternalSyntheticOutline0;
import androidx.compose.ui.unit.Dp;

public final class TrackShapeCircle implements TrackShape {
    public final boolean disc;
    public final float iconSize;
    public final float size;

    public TrackShapeCircle(float size, float iconSize, boolean disc) {
        this.size = size;
        this.iconSize = iconSize;
        this.disc = disc;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TrackShapeCircle) {
            TrackShapeCircle trackShapeCircle = (TrackShapeCircle) obj;
            // Two instances are equal only when both Dp sizes compare equal and the disc flags
            // match.
            return Dp.equals_impl0(this.size, trackShapeCircle.size) && Dp.equals_impl0(this.iconSize, trackShapeCircle.iconSize) && this.disc == trackShapeCircle.disc;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from Float.hashCode(size) * 31, folds in iconSize through the helper with
        // multiplier 31, then adds disc's hash. This uses the same fields as equals.
        return Boolean.hashCode(this.disc) + Scale$$ExternalSyntheticOutline0.m(this.iconSize, Float.hashCode(this.size) * 31, 31);
    }

    @Override
    public final String toString() {
        // Produces text of the form Circle(size=<dp>, iconSize=<dp>, disc=true), with
        // Dp.toString_impl formatting each size.
        return Scale$$ExternalSyntheticOutline0.m(Key$$ExternalSyntheticOutline0.m_2("Circle(size=", Dp.toString_impl(this.size), ", iconSize=", Dp.toString_impl(this.iconSize), ", disc="), this.disc, ")");
    }
}
