/*
 * Enum with three video track outcomes: TRY, FORMAT_UNSUPPORTED and DV_FILTERED.
 */
package app.selvivia.androidtv.playback;

public enum VideoTrackVerdict {
  TRY,
  FORMAT_UNSUPPORTED,
  DV_FILTERED,
}
