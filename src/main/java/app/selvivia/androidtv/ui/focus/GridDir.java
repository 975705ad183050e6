/*
 * Four constants for grid moves: up, down, left and right.
 */
package app.selvivia.androidtv.ui.focus;

public enum GridDir {
    UP(),
    DOWN(),
    LEFT(),
    RIGHT()
}
