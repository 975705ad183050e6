package app.selvivia.androidtv.ui.takeover;

/** The streams takeover's focus-owning columns. LIST holds every stream tile and the refresh pill. */
public enum StreamsColumn { FILTERS, LIST }
