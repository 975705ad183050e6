/*
 * The two shapes a hub tile can take: landscape or poster.
 */
package app.selvivia.androidtv.domain.model;

public enum HubTileShape {
    Landscape,
    Poster
}
