package app.selvivia.androidtv.ui.takeover;

import androidx.compose.ui.focus.FocusRequester;

/** The focus requesters owned across the player-pane subgraph, bundled so the pane sections
 *  thread one holder instead of a fan of landing-pad parameters. */
public final class PaneRequesters {
    /** The root menu's first action landing pad. */
    public final FocusRequester controlsEntry = new FocusRequester();
    /** The settings-button landing pad. */
    public final FocusRequester landing = new FocusRequester();
    /** The Playback sub-pane's landing pad. */
    public final FocusRequester playbackEntry = new FocusRequester();
    /** The Display sub-pane's landing pad. */
    public final FocusRequester displayEntry = new FocusRequester();
}
