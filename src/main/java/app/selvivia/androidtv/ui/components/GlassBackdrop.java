/*
 * Holds a single artwork URL string, stored as given with no check.
 */
package app.selvivia.androidtv.ui.components;

public final class GlassBackdrop {
    public final String artUrl;

    public GlassBackdrop(String artUrl) {
        this.artUrl = artUrl;
    }
}
