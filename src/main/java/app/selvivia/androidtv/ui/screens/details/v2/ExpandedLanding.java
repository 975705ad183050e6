package app.selvivia.androidtv.ui.screens.details.v2;

/** Landing target in expanded mode. */
public enum ExpandedLanding { GENRES, CAST, HOLDER }
