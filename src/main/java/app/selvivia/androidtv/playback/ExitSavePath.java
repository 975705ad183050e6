/*
 * Enum with three exit paths: Background, PauseCollector and Detach.
 */
package app.selvivia.androidtv.playback;

public enum ExitSavePath {
  Background,
  PauseCollector,
  Detach
}
