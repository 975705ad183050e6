/*
 * Keeps the arguments of QrCodeKt.ProviderAwareTitle_T042LqI and re-issues that call when invoked
 * with a composer. Whatever the variant, invoke forwards the stored text, style, color, modifier,
 * providers and masks in the same order.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProviderAwareTitleAdapter implements Function2 {
    public final int variant;
    public final String text;
    public final TextStyle style;
    /**
     * Held as a raw long and passed through without conversion.
     */
    public final long color;
    public final Modifier modifier;
    public final Set providers;
    public final int changed;
    public final int defaults;

    /**
     * variant comes from the caller and only chooses the switch branch.
     */
    public ProviderAwareTitleAdapter(String text, TextStyle style, long color, Modifier modifier, Set providers, int changed, int defaults, int variant) {
        this.variant = variant;
        this.text = text;
        this.style = style;
        this.color = color;
        this.modifier = modifier;
        this.providers = providers;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // The composer is the first argument. The second must be an Integer or the cast
                // throws, and it is otherwise ignored.
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Sets bit 0 of the saved mask before updateChangedFlags, so the replayed title
                // runs as a forced recomposition. The defaults mask goes through as stored.
                int updateChangedFlags = Stack.updateChangedFlags(this.changed | 1);
                int i = this.defaults;
                QrCodeKt.ProviderAwareTitle_T042LqI(this.text, this.style, this.color, this.modifier, this.providers, composer, updateChangedFlags, i);
                return Unit.INSTANCE;
            default:
                GapComposer composer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags2 = Stack.updateChangedFlags(this.changed | 1);
                int i2 = this.defaults;
                QrCodeKt.ProviderAwareTitle_T042LqI(this.text, this.style, this.color, this.modifier, this.providers, composer2, updateChangedFlags2, i2);
                return Unit.INSTANCE;
        }
    }
}
