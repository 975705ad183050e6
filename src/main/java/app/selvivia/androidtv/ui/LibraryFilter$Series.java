/*
 * Singleton marker for the Series filter; equality depends only on the type and hashCode returns
 * one constant, so copies agree in hashed collections.
 */
package app.selvivia.androidtv.ui;

import coil.decode.DecodeUtils;

public final class LibraryFilter$Series extends DecodeUtils {
    public static final LibraryFilter$Series INSTANCE = new LibraryFilter$Series();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LibraryFilter$Series)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fixed constant, consistent with the type-only equals.
        return -322813024;
    }

    @Override
    public final String toString() {
        return "Series";
    }
}
