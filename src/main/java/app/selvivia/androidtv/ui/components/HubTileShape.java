/*
 * Defines two tile shapes, Landscape and Poster, plus a shared static Companion instance.
 */
package app.selvivia.androidtv.ui.components;

import okio.AsyncTimeout$Companion;

public enum HubTileShape {
    Landscape,
    Poster;

    public static final AsyncTimeout$Companion Companion = new AsyncTimeout$Companion(17);
}
