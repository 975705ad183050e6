package app.selvivia.androidtv.ui.screens.settings;

/** Which watchlist dialog is pending. */
public enum PendingWatchlistDialog {
	/**
	 * Constant order fixes ordinal() and values(), so reordering changes both.
	 */
	Rename,
	Delete,
}
