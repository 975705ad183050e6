package app.selvivia.androidtv.ui.components;

/**
 * Steps of the Add Profile dialog body. */
public enum AddProfileStep { Choice, ImportFile }
