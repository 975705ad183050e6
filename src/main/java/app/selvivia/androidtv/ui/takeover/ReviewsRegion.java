package app.selvivia.androidtv.ui.takeover;

/** Reviews' focus regions: the entry landing pad, the header (title + pill) and the adaptive grid. */
public enum ReviewsRegion { ENTRY, HEADER, GRID }
