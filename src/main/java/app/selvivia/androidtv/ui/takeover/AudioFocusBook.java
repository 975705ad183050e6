package app.selvivia.androidtv.ui.takeover;

/** The audio menu's last-focused column + audio track row. */
public final class AudioFocusBook { public AudioColumn column; public int trackIndex; }
