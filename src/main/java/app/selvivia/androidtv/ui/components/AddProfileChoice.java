package app.selvivia.androidtv.ui.components;

/**
 * What the Add Profile choice reports through its onSelect; importing by key goes through
 * onChoice instead. */
public enum AddProfileChoice { Manual }
