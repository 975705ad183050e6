/*
 * Enum with four playback exit cases.
 */
package app.selvivia.androidtv.playback;

public enum PlaybackExit {
  EndedWithoutNext,
  EndedAfterDismissedPopup,
  StillWatchingLapsed,
  StillWatchingDismissed
}
