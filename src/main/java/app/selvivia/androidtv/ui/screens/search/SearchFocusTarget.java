package app.selvivia.androidtv.ui.screens.search;

/**
 * Where the search screen's focus should land.
 */
public enum SearchFocusTarget {
	/**
	 * NONE is declared first, so it has ordinal zero.
	 */
	NONE,
	INPUT,
	RESULTS,
	LANDING_LIST,
}
