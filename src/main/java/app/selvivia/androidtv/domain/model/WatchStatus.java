package app.selvivia.androidtv.domain.model;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class WatchStatus {
    public final boolean showProgressBar;
    public final boolean showSavedBadge;
    public final boolean showWatchedBadge;
    public final float progress;

    /**
     * Parameter order differs from the field order, so callers must pass watched, progress bar,
     * progress, then saved.
     */
    public WatchStatus(boolean showWatchedBadge, boolean showProgressBar, float progress, boolean showSavedBadge) {
        this.showWatchedBadge = showWatchedBadge;
        this.showProgressBar = showProgressBar;
        this.progress = progress;
        this.showSavedBadge = showSavedBadge;
    }

    /**
     * Combines the same four fields that equals compares. Keep both methods in step when adding a
     * field.
     */
    public final int hashCode() {
        return Boolean.hashCode(this.showSavedBadge) + Scale$$ExternalSyntheticOutline0.m(this.progress, Scale$$ExternalSyntheticOutline0.m(Boolean.hashCode(this.showWatchedBadge) * 31, 31, this.showProgressBar), 31);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WatchStatus)) {
            return false;
        }
        WatchStatus watchStatus = (WatchStatus) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
        return this.showWatchedBadge == watchStatus.showWatchedBadge && this.showProgressBar == watchStatus.showProgressBar && Float.compare(this.progress, watchStatus.progress) == 0 && this.showSavedBadge == watchStatus.showSavedBadge;
    }

    public final String toString() {
        return "WatchStatus(showWatchedBadge=" + this.showWatchedBadge + ", showProgressBar=" + this.showProgressBar + ", progress=" + this.progress + ", showSavedBadge=" + this.showSavedBadge + ")";
    }
}
