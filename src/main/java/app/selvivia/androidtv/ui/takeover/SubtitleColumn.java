package app.selvivia.androidtv.ui.takeover;

/** The subtitle picker takeover's two columns (mirroring the audio menu's). */
public enum SubtitleColumn { FACETS, PANE }
