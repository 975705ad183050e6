/*
 * Bundles two callbacks with an id so a composable can be called again later with the same
 * arguments. When invoked with a composer and an Integer, it switches on the id. Id 0 calls
 * WrongDeviceScreen. Any other id calls HideTitleConfirmationDialog. Both calls receive the two
 * callbacks in stored order, followed by a fixed changed-flags value.
 */
package app.selvivia.androidtv.ui.screens;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;

import app.selvivia.androidtv.ui.components.WatchStatusOverlayKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class WrongDeviceScreenLambda1 implements Function2 {
    // Selects which composable this lambda re-invokes.
    public final /* synthetic */ int lambdaId;
    /**
     * Passed as the first callback argument in either branch.
     */
    public final /* synthetic */ Function0 firstCallback;
    public final /* synthetic */ Function0 secondCallback;

    public /* synthetic */ WrongDeviceScreenLambda1(Function0 firstCallback, Function0 secondCallback, int changed, int lambdaId) {
        this.lambdaId = lambdaId;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Any id other than 0 falls to the default branch, so this type has only two possible
        // targets.
        switch (this.lambdaId) {
            case 0:
                // The second argument is only unboxed by getClass, so a null there throws before
                // any composable runs.
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // The flags come from a constant, so the constructor's changed argument has no
                // effect on this call.
                PlayerScreenKt.WrongDeviceScreen(this.firstCallback, this.secondCallback, composer, Stack.updateChangedFlags(7));
                return Unit.INSTANCE;
            default:
                GapComposer composer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                WatchStatusOverlayKt.HideTitleConfirmationDialog(this.firstCallback, this.secondCallback, composer2, Stack.updateChangedFlags(391));
                return Unit.INSTANCE;
        }
    }
}
