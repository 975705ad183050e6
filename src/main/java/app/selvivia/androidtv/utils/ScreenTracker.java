/*
 * Keeps process-wide static state: the current screen name and crash-recovery flags and times,
 * with the counter held in a Kotlin MutableStateFlow that collectors can observe as it changes.
 */
package app.selvivia.androidtv.utils;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Holder for the currently shown screen and the crash-recovery state.
 */
public abstract class ScreenTracker {

    /**
     * Volatile so a write on one thread is seen by readers on others; starts as "unknown".
     */
    public static volatile String currentScreen = "unknown";

    /** Recovery counter, starting at 0. */
    public static final MutableStateFlow<Integer> recoveryEpoch = StateFlowKt.MutableStateFlow(0);

    public static MutableStateFlow<Integer> getRecoveryEpoch() {
        return recoveryEpoch;
    }

    public static volatile boolean recoveryPending = false;

    public static volatile long recoveryRequestTime = 0L;

    public static volatile boolean recreatePosted = false;

    public static int recoveryRequestedAtEpoch = 0;
}
