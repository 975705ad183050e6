/*
 * Singleton badge value for a series premiere, with no fields; equality checks type, hashCode is
 * constant and toString yields SeriesPremiere.
 */
package app.selvivia.androidtv.ui.components;

public final class ContinueWatchingBadge$SeriesPremiere {
    public static final ContinueWatchingBadge$SeriesPremiere INSTANCE = new ContinueWatchingBadge$SeriesPremiere();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContinueWatchingBadge$SeriesPremiere)) {
            return false;
        }
        // A type check is the only test, so instances made apart from INSTANCE still match it.
        return true;
    }

    @Override
    public final int hashCode() {
        return -1573076737;
    }

    @Override
    public final String toString() {
        return "SeriesPremiere";
    }
}
