/*
 * The four routes that classifyId can choose for an id string.
 */
package app.selvivia.androidtv.data;

public enum IdRoute {
    IMDb,
    TMDB,
    Addon,
    Ignore
}
