package app.selvivia.androidtv.ui.takeover;

import kotlin.jvm.functions.Function0;

/** The shared EPISODES-entry landing pad: [request] is the consumer's own entry focus request. */
public final class TakeoverEntryFocus { public Function0 request; }
