/*
 * Video scaling modes, each carrying the Android string resource id for its display label.
 */
package app.selvivia.androidtv.ui.player;

import app.selvivia.androidtv.R;

public enum VideoScaleMode {
    FIT(R.string.player_zoom_fit),
    ZOOM(R.string.player_zoom_zoom),
    STRETCH(R.string.player_zoom_stretch);

    public final int labelRes;

    VideoScaleMode(int labelRes) {
        this.labelRes = labelRes;
    }
}
