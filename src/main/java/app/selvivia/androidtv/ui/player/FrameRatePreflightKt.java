/*
 * Estimates a frame rate from sample timestamps in microseconds: it sorts them, takes the gaps
 * between neighbours, keeps only the positive gaps and turns the median gap into frames per
 * second. Null stands for no estimate. The class also holds a list of manifest file suffixes and a
 * cache map that is safe for concurrent access across threads.
 */
package app.selvivia.androidtv.ui.player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public abstract class FrameRatePreflightKt {
    public static final List MANIFEST_SUFFIXES;
    public static final ConcurrentHashMap cache;

    static {
        MANIFEST_SUFFIXES = CollectionsKt.listOf(new String[]{".m3u8", ".m3u", ".mpd"});
        cache = new ConcurrentHashMap();
    }

    public static final Float frameRateFromSampleTimesUs(ArrayList arrayList) {
        // At least 16 timestamps are needed, because they yield at most 15 gaps, which is the
        // minimum checked below.
        if (arrayList.size() < 16) {
            return null;
        }
        // Differences between consecutive sorted sample times
        Iterator iterator = CollectionsKt.sorted(arrayList).iterator();
        Iterable deltas;
        if (!iterator.hasNext()) {
            deltas = EmptyList.INSTANCE;
        } else {
            ArrayList differences = new ArrayList();
            Object previous = iterator.next();
            while (iterator.hasNext()) {
                Object current = iterator.next();
                differences.add(Long.valueOf(((Number) current).longValue() - ((Number) previous).longValue()));
                previous = current;
            }
            deltas = differences;
        }
        ArrayList positiveDeltas = new ArrayList();
        for (Object delta : deltas) {
            // Sorting rules out negative gaps, so this drops only the zero gaps that come from
            // duplicate timestamps.
            if (((Number) delta).longValue() > 0L) {
                positiveDeltas.add(delta);
            }
        }
        // If there are exactly 16 timestamps and two of them are duplicates, only 14 positive gaps
        // remain and the method returns null. For an even count, size/2 picks the upper of the two
        // middle gaps.
        if (positiveDeltas.size() < 15) {
            return null;
        }
        // Median frame interval in microseconds
        long longValue = ((Number) CollectionsKt.sorted(positiveDeltas).get(positiveDeltas.size() / 2)).longValue();
        // Every gap kept is positive, so this check only guards the division.
        if (longValue <= 0) {
            return null;
        }
        // For example, a median gap of 41708 µs gives 1000000 / 41708 ≈ 23.98 fps.
        return Float.valueOf(1000000.0f / ((float) longValue));
    }
}
