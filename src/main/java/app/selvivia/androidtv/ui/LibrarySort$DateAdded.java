/*
 * Singleton marker for sorting by date added, a MathUtils subclass alongside
 * LibrarySort$LastWatched, with type-based equality, a constant hash and DateAdded as its text.
 */
package app.selvivia.androidtv.ui;

import androidx.core.math.MathUtils;

public final class LibrarySort$DateAdded extends MathUtils {
    public static final LibrarySort$DateAdded INSTANCE = new LibrarySort$DateAdded();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LibrarySort$DateAdded)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Constant hash matches the type-only equality.
        return 1237777935;
    }

    @Override
    public final String toString() {
        return "DateAdded";
    }
}
