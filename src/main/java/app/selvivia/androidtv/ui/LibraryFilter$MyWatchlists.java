/*
 * Singleton marker for the MyWatchlists library filter, a DecodeUtils subclass like the sibling
 * filters, with a fixed hash code and its name as text.
 */
package app.selvivia.androidtv.ui;

import coil.decode.DecodeUtils;

public final class LibraryFilter$MyWatchlists extends DecodeUtils {
    public static final LibraryFilter$MyWatchlists INSTANCE = new LibraryFilter$MyWatchlists();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LibraryFilter$MyWatchlists)) {
            return false;
        }
        // Every instance of this type compares equal.
        return true;
    }

    @Override
    public final int hashCode() {
        return -1310454437;
    }

    @Override
    public final String toString() {
        return "MyWatchlists";
    }
}
