/*
 * Singleton marker for the WatchHistory library filter, extending DecodeUtils as its sibling
 * filters do; it compares by type and prints WatchHistory.
 */
package app.selvivia.androidtv.ui;

import coil.decode.DecodeUtils;

public final class LibraryFilter$WatchHistory extends DecodeUtils {
    public static final LibraryFilter$WatchHistory INSTANCE = new LibraryFilter$WatchHistory();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LibraryFilter$WatchHistory)) {
            return false;
        }
        // Reached only for instances of this class, which therefore all count as equal.
        return true;
    }

    @Override
    public final int hashCode() {
        return 1837400878;
    }

    @Override
    public final String toString() {
        return "WatchHistory";
    }
}
