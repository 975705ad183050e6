package app.selvivia.androidtv.ui.screens.details.v2;

/** Which expanded content block has focus. */
public enum ExpandedBlock { HEAD, TAIL }
