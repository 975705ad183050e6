/*
 * Two-value enum, Fixed or FillCell, carrying no fields or methods.
 */
package app.selvivia.androidtv.ui.components;

public enum HubCardSizing {
    Fixed,
    FillCell
}
