/*
 * Immutable value that holds a title's watch indicators: the watched and saved badge flags,
 * whether a progress bar shows, and the progress value. Equality and hashing use all four fields.
 */
package app.selvivia.androidtv.domain.model;

public final class WatchStatus {
    public final boolean showProgressBar;
    public final boolean showSavedBadge;
    public final boolean showWatchedBadge;
    public final float progress;

    /**
     * The parameter order is not the field declaration order, so callers pass watched, progress
     * bar, progress and then saved.
     */
    public WatchStatus(boolean showWatchedBadge, boolean showProgressBar, float progress, boolean showSavedBadge) {
        this.showWatchedBadge = showWatchedBadge;
        this.showProgressBar = showProgressBar;
        this.progress = progress;
        this.showSavedBadge = showSavedBadge;
    }

    /**
     * Combines the fields in constructor order with factor 31. Float.hashCode agrees with the
     * Float.compare test in equals, so equal objects hash alike.
     */
    public final int hashCode() {
        return ((Boolean.hashCode(this.showWatchedBadge) * 31 + Boolean.hashCode(this.showProgressBar)) * 31 + Float.hashCode(this.progress)) * 31 + Boolean.hashCode(this.showSavedBadge);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WatchStatus)) {
            return false;
        }
        WatchStatus watchStatus = (WatchStatus) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        return this.showWatchedBadge == watchStatus.showWatchedBadge && this.showProgressBar == watchStatus.showProgressBar && Float.compare(this.progress, watchStatus.progress) == 0 && this.showSavedBadge == watchStatus.showSavedBadge;
    }

    public final String toString() {
        return "WatchStatus(showWatchedBadge=" + this.showWatchedBadge + ", showProgressBar=" + this.showProgressBar + ", progress=" + this.progress + ", showSavedBadge=" + this.showSavedBadge + ")";
    }
}
