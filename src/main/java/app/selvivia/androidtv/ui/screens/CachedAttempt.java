/*
 * Holds the three states of an attempt: Pending, Succeeded or Failed.
 */
package app.selvivia.androidtv.ui.screens;

public enum CachedAttempt {
    Pending,
    Succeeded,
    Failed
}
