/*
 * Actions an episode menu can offer; EpisodeMenuEntry pairs one with its label.
 */
package app.selvivia.androidtv.ui.components;

public enum EpisodeMenuKind {
  MarkWatched,
  MarkUnwatched,
  StartOver,
  ClearProgress,
  Streams,
  MarkSeasonWatched,
  MarkSeasonUnwatched,
}
