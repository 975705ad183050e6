package app.selvivia.androidtv.ui.takeover;

import java.util.List;

/** A titled section in a player-pane sub-pane — an optional title, an optional note line, then rows. */
public final class PlayerPaneSection {
    public final String title;
    public final List rows;
    public final String note;

    /**
     * Takes title, note, then rows; swapped String arguments still compile.
     */
    public PlayerPaneSection(String title, String note, List rows) {
        this.title = title;
        this.rows = rows;
        this.note = note;
    }
}
