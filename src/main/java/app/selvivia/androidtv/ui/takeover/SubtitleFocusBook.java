package app.selvivia.androidtv.ui.takeover;

/** The subtitle menu's last-focused column + embedded-track row (the [AudioFocusBook] mirror). */
public final class SubtitleFocusBook { public SubtitleColumn column; public int trackIndex; }
