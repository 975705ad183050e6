/*
 * Stateless marker for the outcome where no display mode fits, shared through one INSTANCE, and
 * any two objects of this class compare equal.
 */
package app.selvivia.androidtv.ui.player;

/**
 * No supported display mode satisfies the content's requirements.
 */
public final class DisplayModeResult$NoCompatibleMode {
    public static final DisplayModeResult$NoCompatibleMode INSTANCE = new DisplayModeResult$NoCompatibleMode();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DisplayModeResult$NoCompatibleMode)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A fixed hash keeps hashCode consistent with equals, which treats every instance as
        // equal.
        return 886274467;
    }

    public final String toString() {
        return "NoCompatibleMode";
    }
}
