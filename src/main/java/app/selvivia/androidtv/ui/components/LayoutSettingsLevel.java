/*
 * Three-value enum, Root, Layout and Catalogs, with no attached behaviour.
 */
package app.selvivia.androidtv.ui.components;

public enum LayoutSettingsLevel {
    Root,
    Layout,
    Catalogs
}
