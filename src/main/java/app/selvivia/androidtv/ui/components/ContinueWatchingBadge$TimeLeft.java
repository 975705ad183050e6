/*
 * Value pair of hours and minutes, compared field by field and hashed with multiplier 31.
 */
package app.selvivia.androidtv.ui.components;

/** Remaining watch time, split into hours and minutes. */
public final class ContinueWatchingBadge$TimeLeft {
    public final int hours;
    public final int minutes;

    /**
     * There is no range check or normalising: TimeLeft(0, 90) and TimeLeft(1, 30) are stored as
     * given and are not equal.
     */
    public ContinueWatchingBadge$TimeLeft(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContinueWatchingBadge$TimeLeft)) {
            return false;
        }
        ContinueWatchingBadge$TimeLeft left = (ContinueWatchingBadge$TimeLeft) o;
        if (hours != left.hours) {
            return false;
        }
        return minutes == left.minutes;
    }

    @Override
    public final int hashCode() {
        // Example: hours 1, minutes 30 hashes to 31 + 30 = 61, as does hours 0, minutes 61; equals
        // still tells them apart.
        int result = Integer.hashCode(hours) * 31;
        return Integer.hashCode(minutes) + result;
    }

    @Override
    public final String toString() {
        return "TimeLeft(hours=" + hours + ", minutes=" + minutes + ")";
    }
}
