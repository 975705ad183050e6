/*
 * Two constants naming the horizontal and vertical glide axes.
 */
package app.selvivia.androidtv.ui.focus;

public enum GlideAxis {
    HORIZONTAL(),
    VERTICAL()
}
