package app.selvivia.androidtv.ui.screens.person;

/**
 * Which popover is open on the person page.
 */
public enum PersonPopover {
	/**
	 * Role is declared first, so it has ordinal zero; reordering changes values().
	 */
	Role,
	Sort,
}
