package app.selvivia.androidtv.ui;

import java.util.concurrent.locks.LockSupport;
import kotlinx.coroutines.AbstractTimeSource;
import kotlinx.coroutines.AbstractTimeSourceKt;

/**
 * Moves kotlinx.coroutines' own clock on through its test hook (mockTimeSource), so a delay()
 * on Dispatchers.IO, such as the 30-second poll, elapses at once. Test scope only.
 */
public final class CoroutineClock {
    private static final Source SOURCE = new Source();

    private CoroutineClock() {}

    /**
     * Stays for the rest of the JVM, and the clock is never turned back: kotlinx's event loop keeps the latest time it
     * saw, so after a turn back every delay queued on it (a later test's timeout too) would end that much later.
     */
    public static void install() { AbstractTimeSourceKt.mockTimeSource(SOURCE); }

    /** Adds [millis] to the coroutine clock and wakes the thread that runs the pending delays. */
    public static void advance(long millis) {
        SOURCE.offsetNanos += millis * 1_000_000L;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("kotlinx.coroutines.DefaultExecutor")) LockSupport.unpark(t);
        }
    }

    private static final class Source extends AbstractTimeSource {
        volatile long offsetNanos;

        @Override public long currentTimeMillis() { return System.currentTimeMillis() + offsetNanos / 1_000_000L; }
        @Override public long nanoTime() { return System.nanoTime() + offsetNanos; }
        @Override public Runnable wrapTask(Runnable block) { return block; }
        @Override public void trackTask() {}
        @Override public void unTrackTask() {}
        @Override public void registerTimeLoopThread() {}
        @Override public void unregisterTimeLoopThread() {}
        @Override public void parkNanos(Object blocker, long nanos) { LockSupport.parkNanos(blocker, nanos); }
        @Override public void unpark(Thread thread) { LockSupport.unpark(thread); }
    }
}
