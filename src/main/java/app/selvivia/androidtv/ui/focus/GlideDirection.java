/*
 * Two constants, START and END, naming which way a glide heads.
 */
package app.selvivia.androidtv.ui.focus;

public enum GlideDirection {
    START(),
    END()
}
