package app.selvivia.androidtv.ui.screens.search;

/**
 * High-level screen mode of the search screen.
 */
public enum SearchMode {
	/**
	 * LANDING is declared first, so it has ordinal zero.
	 */
	LANDING,
	ACTIVE,
}
