package app.selvivia.androidtv.utils;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowImpl;

/**
 * Holder for the currently shown screen and the crash-recovery state.
 */
public abstract class ScreenTracker {

    /**
     * Volatile so a write on one thread is seen by readers on others without locking.
     */
    public static volatile String currentScreen = "unknown";

    /** Recovery counter, starting at 0. */
    public static final StateFlowImpl recoveryEpoch = FlowKt.MutableStateFlow(0);

    /**
     * Always returns the same flow instance, so collectors share one stream.
     */
    public static StateFlowImpl getRecoveryEpoch() {
        return recoveryEpoch;
    }

    public static volatile boolean recoveryPending = false;

    public static volatile long recoveryRequestTime = 0L;

    /**
     * Volatile, like the other recovery flags, for cross-thread visibility.
     */
    public static volatile boolean recreatePosted = false;

    public static int recoveryRequestedAtEpoch = 0;
}
