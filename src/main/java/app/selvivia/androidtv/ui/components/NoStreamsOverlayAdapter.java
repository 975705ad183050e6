/*
 * Holds the arguments of QrCodeKt.NoStreamsOverlay and replays that call when invoked with a
 * composer. Whatever the variant, invoke forwards the stored animateIn, title, subtitle, hint,
 * footer, hasContent, buffering and modifier in that order.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class NoStreamsOverlayAdapter implements Function2 {
    public final int variant;
    /**
     * The seven display inputs are forwarded positionally. Swapping two string fields or two
     * boolean fields would still compile, but it would show the wrong content.
     */
    public final boolean animateIn;
    public final String title;
    public final String subtitle;
    public final String hint;
    public final String footer;
    public final boolean hasContent;
    public final boolean buffering;
    public final Modifier modifier;

    public NoStreamsOverlayAdapter(boolean animateIn, String title, String subtitle, String hint, String footer, boolean hasContent, boolean buffering, Modifier modifier, int changed, int variant) {
        this.variant = variant;
        this.animateIn = animateIn;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.footer = footer;
        this.hasContent = hasContent;
        this.buffering = buffering;
        this.modifier = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Only the first argument, the composer, is used. The second must be an Integer or
                // the cast throws.
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Uses a fixed change mask rather than one saved from the caller, so every replay
                // passes the same flags through updateChangedFlags.
                int updateChangedFlags = Stack.updateChangedFlags(1572865);
                QrCodeKt.NoStreamsOverlay(this.animateIn, this.title, this.subtitle, this.hint, this.footer, this.hasContent, this.buffering, this.modifier, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                GapComposer composer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Same fixed mask as the other branch, so both branches produce an identical call.
                int updateChangedFlags2 = Stack.updateChangedFlags(1572865);
                QrCodeKt.NoStreamsOverlay(this.animateIn, this.title, this.subtitle, this.hint, this.footer, this.hasContent, this.buffering, this.modifier, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
