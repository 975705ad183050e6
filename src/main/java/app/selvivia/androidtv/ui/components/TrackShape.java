/*
 * Marker interface with no members, implemented by TrackShapeCircle and TrackShapeWord.
 */
package app.selvivia.androidtv.ui.components;

public interface TrackShape {
}
