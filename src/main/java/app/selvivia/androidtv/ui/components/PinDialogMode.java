/*
 * Three-value enum, SET, CHANGE and VERIFY, with no fields or methods.
 */
package app.selvivia.androidtv.ui.components;

public enum PinDialogMode {
    SET,
    CHANGE,
    VERIFY
}
