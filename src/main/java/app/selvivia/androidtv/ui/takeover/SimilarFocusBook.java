package app.selvivia.androidtv.ui.takeover;

/** The Similar takeover's single column's remembered position. */
public final class SimilarFocusBook { public int index; }
