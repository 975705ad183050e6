/*
 * Singleton TrackShape that also hosts two static lookups, each mapping a string id to a
 * LandscapeSize or PosterSize entry with a STANDARD fallback.
 */
package app.selvivia.androidtv.ui.components;

import kotlin.UIntArray$Iterator;
import kotlin.enums.EnumEntriesList;

public final class TrackShapeWord implements TrackShape {
    public static final TrackShapeWord INSTANCE = new TrackShapeWord();

    /* Falls back to STANDARD when no entry has the given id. */
    public static LandscapeSize fromId(String id) {
        EnumEntriesList entries = LandscapeSize.$ENTRIES;
        UIntArray$Iterator iterator = new UIntArray$Iterator(6, entries);
        // Scans the entries in declaration order, and the first entry whose id equals the argument
        // wins. An unknown or null id never matches, so it yields STANDARD.
        while (iterator.hasNext()) {
            LandscapeSize size = (LandscapeSize) iterator.next();
            if (size.id.equals(id)) {
                return size;
            }
        }
        return LandscapeSize.STANDARD;
    }

    /* Falls back to STANDARD when no entry has the given id. */
    public static PosterSize posterSizeFromId(String id) {
        EnumEntriesList entries = PosterSize.$ENTRIES;
        UIntArray$Iterator iterator = new UIntArray$Iterator(6, entries);
        while (iterator.hasNext()) {
            // Same scan over PosterSize. Matching uses case-sensitive String.equals, so "Large"
            // does not match an id of "large".
            PosterSize size = (PosterSize) iterator.next();
            if (size.id.equals(id)) {
                return size;
            }
        }
        return PosterSize.STANDARD;
    }
}
