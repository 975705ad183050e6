/*
 * Three-value enum, RowSizing, FillCell and FillCellLandscape, with no fields or methods.
 */
package app.selvivia.androidtv.ui.components;

public enum PosterCardSizing {
    RowSizing,
    FillCell,
    FillCellLandscape
}
