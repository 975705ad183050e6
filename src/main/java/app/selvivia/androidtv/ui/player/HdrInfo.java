/*
 * Immutable pair of HDR types, a required primary and an optional fallback, compared by value.
 */
package app.selvivia.androidtv.ui.player;

public final class HdrInfo {
    public final HdrType primary;
    public final HdrType fallback;

    public HdrInfo(HdrType primary, HdrType fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HdrInfo)) {
            return false;
        }
        HdrInfo hdrInfo = (HdrInfo) obj;
        return this.primary == hdrInfo.primary && this.fallback == hdrInfo.fallback;
    }

    public final int hashCode() {
        // primary is dereferenced here, so it must be non-null. A null fallback adds 0 to the
        // hash, and equals compares both fields by identity, which works for enum constants.
        int hashCode = this.primary.hashCode() * 31;
        HdrType hdrType = this.fallback;
        return hashCode + (hdrType == null ? 0 : hdrType.hashCode());
    }

    public final String toString() {
        return "HdrInfo(primary=" + this.primary + ", fallback=" + this.fallback + ")";
    }
}
