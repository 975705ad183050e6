package app.selvivia.androidtv.ui.screens.details.v2;

/** Direction the user pressed. */
public enum ExpandedKey { LEFT, RIGHT, UP, DOWN }
