/*
 * Three focus-crash categories, with NONE as the no-crash value.
 */
package app.selvivia.androidtv.utils;

public enum FocusCrashKind {
    TREE_CORRUPTION,
    DANGLING_REQUESTER,
    NONE
}
