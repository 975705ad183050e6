package app.selvivia.androidtv.ui.takeover;

/** The streams takeover's per-column focus memory, one mutable holder: FILTERS pins the focused
 *  [filterIndex]; LIST pins the stream by [entryKey] plus the refresh-pill branch
 *  [refreshFocused] and the fresh-arrival flag [landed]. */
public final class StreamsFocusBook {
    /**
     * Starts null; filterIndex starts at 0 and both flags false until written.
     */
    public StreamsColumn column;
    public int filterIndex;
    public String entryKey;
    public boolean refreshFocused;
    public boolean landed;
}
