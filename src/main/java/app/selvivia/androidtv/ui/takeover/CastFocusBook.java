package app.selvivia.androidtv.ui.takeover;

/** The cast takeover's region + per-region index memory, one mutable holder: the focused
 *  [region], the scopes bar's [tabIndex], the focused [entryIndex] plus the landing flag
 *  [landed], and [columns], the grid's row width. */
public final class CastFocusBook {
    /**
     * Fields start as null, 0 and false until written, so readers must allow a null region.
     */
    public CastRegion region; public int tabIndex; public int entryIndex; public boolean landed; public int columns;
}
