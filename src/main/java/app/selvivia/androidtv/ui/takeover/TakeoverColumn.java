package app.selvivia.androidtv.ui.takeover;

/** The two scrolling columns of the series index panel. */
public enum TakeoverColumn { SEASONS, EPISODES }
