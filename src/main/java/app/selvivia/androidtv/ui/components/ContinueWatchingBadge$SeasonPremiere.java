/*
 * Singleton badge value for a season premiere, compared by type alone, hashed to one constant and
 * printed as SeasonPremiere.
 */
package app.selvivia.androidtv.ui.components;

public final class ContinueWatchingBadge$SeasonPremiere {
    public static final ContinueWatchingBadge$SeasonPremiere INSTANCE = new ContinueWatchingBadge$SeasonPremiere();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContinueWatchingBadge$SeasonPremiere)) {
            return false;
        }
        // There is no state to compare, so a type match is enough for equality.
        return true;
    }

    @Override
    public final int hashCode() {
        return -1779957397;
    }

    @Override
    public final String toString() {
        return "SeasonPremiere";
    }
}
