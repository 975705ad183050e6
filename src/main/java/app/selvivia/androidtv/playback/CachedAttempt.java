/*
 * Enum with three states: Pending, Succeeded and Failed.
 */
package app.selvivia.androidtv.playback;

public enum CachedAttempt {
  Pending,
  Succeeded,
  Failed
}
