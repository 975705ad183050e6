/*
 * Singleton badge value for a new episode: any two instances are equal, the hash is one constant
 * and the text is NewEpisode.
 */
package app.selvivia.androidtv.ui.components;

public final class ContinueWatchingBadge$NewEpisode {
    public static final ContinueWatchingBadge$NewEpisode INSTANCE = new ContinueWatchingBadge$NewEpisode();

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContinueWatchingBadge$NewEpisode)) {
            return false;
        }
        // This passes for every instance of this class.
        return true;
    }

    @Override
    public final int hashCode() {
        return -150738006;
    }

    @Override
    public final String toString() {
        return "NewEpisode";
    }
}
