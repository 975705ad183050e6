/*
 * Seven constants a glide step can yield: pass, consume, start, extend, land or cancel.
 */
package app.selvivia.androidtv.ui.focus;

public enum GlideStep {
    PASS(),
    CONSUME(),
    START(),
    EXTEND(),
    LAND_PASS(),
    LAND_CONSUME(),
    CANCEL()
}
