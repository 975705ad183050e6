package app.selvivia.androidtv.domain.model;

import androidx.transition.Transition$1;

/**
 * Declaration order sets ordinal(); reordering changes ordinal-based comparisons.
 */
public enum HubTileShape {
    Landscape,
    Poster;

    public static final Transition$1 Companion = new Transition$1(25);
}
