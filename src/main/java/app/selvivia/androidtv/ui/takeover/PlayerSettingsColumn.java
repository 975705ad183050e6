package app.selvivia.androidtv.ui.takeover;

/** The player-settings menu's two columns. */
public enum PlayerSettingsColumn { RAIL, PANE }
