/*
 * Two constants with no data or behaviour beyond their names.
 */
package app.selvivia.androidtv.ui.components;

public enum AddonActionCloseMode {
    BackOnClose,
    StayOpen
}
