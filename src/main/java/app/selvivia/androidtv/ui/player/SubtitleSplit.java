package app.selvivia.androidtv.ui.player;

import java.util.ArrayList;

/** Embedded subtitle rows vs external subtitle rows. */
public final class SubtitleSplit {
    /**
     * Both lists are kept as passed in, not copied.
     */
    public final ArrayList embedded;
    public final ArrayList external;

    public SubtitleSplit(ArrayList embedded, ArrayList external) {
        this.embedded = embedded;
        this.external = external;
    }
}
