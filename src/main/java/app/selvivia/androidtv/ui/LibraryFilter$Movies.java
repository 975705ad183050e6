/*
 * Singleton marker for the Movies filter; it shares DecodeUtils as a parent with the other library
 * filter objects and prints as Movies.
 */
package app.selvivia.androidtv.ui;

import coil.decode.DecodeUtils;

public final class LibraryFilter$Movies extends DecodeUtils {
    public static final LibraryFilter$Movies INSTANCE = new LibraryFilter$Movies();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LibraryFilter$Movies)) {
            return false;
        }
        // Equality is by type, so any instance equals INSTANCE.
        return true;
    }

    @Override
    public final int hashCode() {
        return -485233556;
    }

    @Override
    public final String toString() {
        return "Movies";
    }
}
