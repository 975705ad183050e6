/*
 * Four states for a series: not started, in progress, next up, idle.
 */
package app.selvivia.androidtv.domain.model;

public enum SeriesState {
    NOT_STARTED,
    IN_PROGRESS,
    NEXT_UP,
    IDLE
}
