/*
 * Singleton badge value meaning next up; it has no fields, so equality rests on type and hashing
 * on a fixed constant.
 */
package app.selvivia.androidtv.ui.components;

public final class ContinueWatchingBadge$NextUp {
    public static final ContinueWatchingBadge$NextUp INSTANCE = new ContinueWatchingBadge$NextUp();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContinueWatchingBadge$NextUp)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Constant, since every instance is equal.
        return -84604963;
    }

    @Override
    public final String toString() {
        return "NextUp";
    }
}
