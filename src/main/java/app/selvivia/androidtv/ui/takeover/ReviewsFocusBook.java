package app.selvivia.androidtv.ui.takeover;

/** The Reviews takeover's region memory — which region owns focus. */
public final class ReviewsFocusBook { public ReviewsRegion region; }
