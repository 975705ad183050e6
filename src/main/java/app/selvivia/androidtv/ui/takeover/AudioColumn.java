package app.selvivia.androidtv.ui.takeover;

/** The audio picker takeover's two columns. */
public enum AudioColumn { FACETS, PANE }
