/*
 * Singleton marker for the LastWatched sort option; it extends MathUtils like
 * LibrarySort$DateAdded, equals any instance of its own type and prints LastWatched.
 */
package app.selvivia.androidtv.ui;

import androidx.core.math.MathUtils;

public final class LibrarySort$LastWatched extends MathUtils {
    public static final LibrarySort$LastWatched INSTANCE = new LibrarySort$LastWatched();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LibrarySort$LastWatched)) {
            return false;
        }
        // A type match alone decides equality, since there are no fields to compare.
        return true;
    }

    @Override
    public final int hashCode() {
        return -1533167851;
    }

    @Override
    public final String toString() {
        return "LastWatched";
    }
}
