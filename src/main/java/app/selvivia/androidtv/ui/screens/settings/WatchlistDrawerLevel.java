package app.selvivia.androidtv.ui.screens.settings;

/** Which level of the watchlist drawer is rendered. */
public enum WatchlistDrawerLevel { Actions, Sort }
