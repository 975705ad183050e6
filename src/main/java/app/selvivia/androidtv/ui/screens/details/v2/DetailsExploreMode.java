package app.selvivia.androidtv.ui.screens.details.v2;

/**
 * Explore mode of the Details page; NONE when no explore section is active.
 */
public enum DetailsExploreMode {
    /**
     * NONE is declared first, so it has ordinal zero.
     */
    NONE,
    EPISODES,
    CAST,
    SIMILAR,
    STREAMS,
    REVIEWS,
}
