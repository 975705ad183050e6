/*
 * Holds a text, a click callback, a modifier and an id so a composable can be called again with
 * the same arguments. When invoked with a composer and an Integer, id 0 calls GateButton and any
 * other id calls NameDisplay. Each call gets the three stored values in order, followed by a fixed
 * changed-flags value.
 */
package app.selvivia.androidtv.ui.screens;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class WrongDeviceScreenLambda3 implements Function2 {
    // Selects which composable this lambda re-invokes.
    public final /* synthetic */ int lambdaId;
    public final /* synthetic */ String text;
    public final /* synthetic */ Function0 onClick;
    public final /* synthetic */ Modifier modifier;

    public /* synthetic */ WrongDeviceScreenLambda3(String text, Function0 onClick, Modifier modifier, int changed, int lambdaId) {
        this.lambdaId = lambdaId;
        this.text = text;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // A missing or unexpected id is not rejected; it simply selects NameDisplay.
        switch (this.lambdaId) {
            case 0:
                // The second argument is only unboxed by getClass, so passing null throws
                // NullPointerException.
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // The same constant flag value is used in both branches, whatever was given to the
                // constructor.
                PlayerScreenKt.GateButton(this.text, this.onClick, this.modifier, composer, Stack.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                GapComposer composer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                PlayerScreenKt.NameDisplay(this.text, this.onClick, this.modifier, composer2, Stack.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
