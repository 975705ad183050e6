/*
 * Enum of thirteen constants, ViewDetails through RecommendBad. ordinal() follows declaration
 * order.
 */
package app.selvivia.androidtv.ui.components;

public enum PosterMenuKind {
    ViewDetails,
    PlayTrailer,
    RemoveFromList,
    AddToList,
    MarkEpisodeWatched,
    ClearProgress,
    MarkWatched,
    MarkUnwatched,
    DropShow,
    RemoveFromContinueWatching,
    Hide,
    RecommendGood,
    RecommendBad
}
