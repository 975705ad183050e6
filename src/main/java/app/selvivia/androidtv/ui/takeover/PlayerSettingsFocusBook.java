package app.selvivia.androidtv.ui.takeover;

/** The player-settings menu's focus-resume memory — one mutable holder: the focused column, the
 *  focused pane column, and the sub-pane owning the horizontal exit. */
public final class PlayerSettingsFocusBook {
    /**
     * Starts null, as does horizontalOwner, until a caller records focus.
     */
    public PlayerSettingsColumn column;
    public int paneColumn;
    // The right-pane sub-pane that Back/LEFT exits through, or null.
    public String horizontalOwner;

    /** Records [owner] as the sub-pane owning the horizontal exit, or releases it if it owns it. */
    public void setHorizontalOwner(String owner, boolean owns) {
        if (owns) {
            horizontalOwner = owner;
        } else if (owner.equals(horizontalOwner)) {
            horizontalOwner = null;
        }
    }

    public void clearHorizontalOwner() {
        horizontalOwner = null;
    }
}
