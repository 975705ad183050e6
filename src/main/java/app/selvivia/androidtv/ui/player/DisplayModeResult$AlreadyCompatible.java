/*
 * Stateless marker for the already-compatible display mode outcome, shared through one INSTANCE,
 * and any two objects of this class compare equal.
 */
package app.selvivia.androidtv.ui.player;

/**
 * The current display mode already matches the content's requirements.
 */
public final class DisplayModeResult$AlreadyCompatible {
    public static final DisplayModeResult$AlreadyCompatible INSTANCE = new DisplayModeResult$AlreadyCompatible();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DisplayModeResult$AlreadyCompatible)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A fixed hash keeps hashCode consistent with equals, which treats every instance as
        // equal.
        return -1124175935;
    }

    public final String toString() {
        return "AlreadyCompatible";
    }
}
