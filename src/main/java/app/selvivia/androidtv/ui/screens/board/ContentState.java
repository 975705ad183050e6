package app.selvivia.androidtv.ui.screens.board;

/**
 * Lifecycle of one fetch: Unloaded, then Loading, then Loaded or Error.
 */
public enum ContentState {
    /** No fetch has been started yet. */
    Unloaded,
    /** Fetch in progress. */
    Loading,
    /** Fetch completed. */
    Loaded,
    /** Fetch failed. */
    Error,
}
