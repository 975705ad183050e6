package app.selvivia.androidtv.ui.takeover;

/** Reviews' two focus regions: the header (title + pill) and the adaptive grid. */
public enum ReviewsRegion { HEADER, GRID }
