package app.selvivia.androidtv.ui.takeover;

/** The cast takeover's focus regions: the scopes bar, the tab row and the people grid. */
public enum CastRegion { SCOPES, TABS, GRID }
