/*
 * Stateless marker for the applied display mode outcome, shared through one INSTANCE, and any two
 * objects of this class compare equal.
 */
package app.selvivia.androidtv.ui.player;

/**
 * A compatible display mode was found and applied.
 */
public final class DisplayModeResult$Applied {
    public static final DisplayModeResult$Applied INSTANCE = new DisplayModeResult$Applied();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DisplayModeResult$Applied)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A fixed hash matches equals, under which all instances are equal.
        return -1373805262;
    }

    public final String toString() {
        return "Applied";
    }
}
