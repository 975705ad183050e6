package app.selvivia.androidtv.ui.takeover;

/** The series-screen takeover's focused column and entry index. */
public final class TakeoverFocusBook { public int entryIndex; public TakeoverColumn focusedColumn; }
