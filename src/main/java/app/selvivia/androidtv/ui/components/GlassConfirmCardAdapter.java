/*
 * Captures the arguments of a button composable and re-invokes it with a supplied composer.
 * Variant 0 calls HubRowKt.GlassConfirmButton, and any other variant calls
 * HubRowKt.GlassPillButton with the same label, click handler, modifier, focus requester and
 * masks.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/* Recomposition callback shared by GlassConfirmButton (variant 0) and GlassPillButton (other variants). */
public final class GlassConfirmCardAdapter implements Function2 {
    public final int variant;
    public final String label;
    public final Function0 onClick;
    public final Modifier modifier;
    public final FocusRequester requester;
    public final int changed;
    /**
     * The defaults mask, forwarded unchanged as the last argument of either button.
     */
    public final int defaults;

    /**
     * The caller passes variant directly, so any int is accepted and every non-zero value selects
     * GlassPillButton.
     */
    public GlassConfirmCardAdapter(String label, Function0 onClick, Modifier modifier, FocusRequester requester, int changed, int defaults, int variant) {
        this.variant = variant;
        this.label = label;
        this.onClick = onClick;
        this.modifier = modifier;
        this.requester = requester;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Only the composer, the first argument, is used. The second must be an Integer or
                // the cast throws.
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Sets bit 0 of the saved mask before updateChangedFlags so the replay is forced.
                // The defaults mask goes through as stored.
                int updateChangedFlags = Stack.updateChangedFlags(this.changed | 1);
                int i = this.defaults;
                HubRowKt.GlassConfirmButton(this.label, this.onClick, this.modifier, this.requester, composer, updateChangedFlags, i);
                return Unit.INSTANCE;
            default:
                GapComposer composer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags2 = Stack.updateChangedFlags(this.changed | 1);
                int i2 = this.defaults;
                HubRowKt.GlassPillButton(this.label, this.onClick, this.modifier, this.requester, composer2, updateChangedFlags2, i2);
                return Unit.INSTANCE;
        }
    }
}
