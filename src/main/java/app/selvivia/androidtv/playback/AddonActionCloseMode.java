/*
 * Enum with two choices, BackOnClose and StayOpen.
 */
package app.selvivia.androidtv.playback;

public enum AddonActionCloseMode {
  BackOnClose,
  StayOpen
}
