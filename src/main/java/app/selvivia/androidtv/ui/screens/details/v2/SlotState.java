package app.selvivia.androidtv.ui.screens.details.v2;

/** Load state of an async detail slot. */
public enum SlotState { LOADING, UNAVAILABLE, LOADED }
