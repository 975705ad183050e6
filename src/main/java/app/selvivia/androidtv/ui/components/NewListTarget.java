package app.selvivia.androidtv.ui.components;

/**
 * Names are upper case, so name() gives TRAKT, MDBLIST or SELVIVIA.
 */
public enum NewListTarget {
    TRAKT,
    MDBLIST,
    SELVIVIA
}
