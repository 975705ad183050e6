/*
 * Declares three fixed constants, Cards, LayoutPicker and Catalogs, with no fields or behavior.
 */
package app.selvivia.androidtv.ui.components;

public enum LayoutSettingsPane {
    Cards,
    LayoutPicker,
    Catalogs,
}
