/*
 * Two-value enum, Start or End, carrying no fields or methods.
 */
package app.selvivia.androidtv.ui.components;

public enum GlassEdge {
    Start,
    End
}
