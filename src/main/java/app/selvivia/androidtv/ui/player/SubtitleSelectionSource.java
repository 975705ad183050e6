package app.selvivia.androidtv.ui.player;

/** What produced the current subtitle selection. */
public enum SubtitleSelectionSource {
    /**
     * Automatic sources come first, then the saved override and manual choice.
     */
    AUTO_NONE,
    AUTO_FORCED,
    AUTO_SECONDARY,
    AUTO_PRIMARY,
    SAVED_OVERRIDE,
    MANUAL;
}
