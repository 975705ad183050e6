/*
 * Holds the arguments of one earlier composable call and replays that call when Compose invokes it
 * with a composer. One of two constructors fills the shared fields and fixes classId. invoke then
 * casts each generic field back to the type its target needs and calls ButtonKt.ButtonImpl_TCVpFMg
 * or OutlinedTextFieldKt.OutlinedTextFieldLayout. Each call passes the same composer and changed
 * masks recomputed from the stored ones.
 */
package androidx.tv.material3;

import androidx.compose.foundation.interaction.MutableInteractionSourceImpl;
import androidx.compose.foundation.layout.PaddingValuesImpl;
import androidx.compose.material3.OutlinedTextFieldKt;
import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Restart lambda shared by two composables: classId 0 re-invokes ButtonImpl,
 * classId 1 re-invokes OutlinedTextFieldLayout. The fields are reused by both.
 */
public final class ButtonKt$ButtonImpl$3 extends Lambda implements Function2 {

    /**
     * Set only by the constructors, to 0 or 1; invoke sends 0 to the button branch and any other
     * value to the default branch.
     */
    public final int classId;

    /**
     * Typed as the common Function so it can hold the Function0 click handler of the first
     * constructor or the Function2 of the second.
     */
    public final Function onClick;

    /**
     * Object-typed like several fields below, so one slot can hold a Modifier in one case and a
     * ComposableLambdaImpl in the other.
     */
    public final Object modifier;

    public final Function onLongClick;

    public final boolean enabled;

    public final Object scale;

    public final Object glow;

    public final Object shape;

    public final Object colors;

    public final float tonalElevation;

    public final Object border;

    public final PaddingValuesImpl contentPadding;

    public final Object interactionSource;

    public final Function3 content;

    /**
     * Changed bitmask from the replayed call; it is stored unchanged and only adjusted inside
     * invoke.
     */
    public final int changed;

    public final int changed1;

    /**
     * Captures a ButtonImpl call; every parameter goes into the field of the same name, so
     * invoke's casts in case 0 match these declared types.
     */
    public ButtonKt$ButtonImpl$3(Function0 onClick, Modifier modifier, Function0 onLongClick, boolean enabled,
            ButtonScale scale, ButtonGlow glow, ButtonShape shape, ButtonColors colors, float tonalElevation,
            ButtonBorder border, PaddingValuesImpl contentPadding, MutableInteractionSourceImpl interactionSource,
            ComposableLambdaImpl content, int changed, int changed1) {
        super(2);
        this.classId = 0;
        this.onClick = onClick;
        this.modifier = modifier;
        this.onLongClick = onLongClick;
        this.enabled = enabled;
        this.scale = scale;
        this.glow = glow;
        this.shape = shape;
        this.colors = colors;
        this.tonalElevation = tonalElevation;
        this.border = border;
        this.contentPadding = contentPadding;
        this.interactionSource = interactionSource;
        this.content = content;
        this.changed = changed;
        this.changed1 = changed1;
    }

    /**
     * Captures an OutlinedTextFieldLayout call, storing its arguments in the button-named fields
     * in this parameter order so the default branch can pass them back in the same order.
     */
    public ButtonKt$ButtonImpl$3(Function2 onClick, ComposableLambdaImpl content, ComposableLambdaImpl onLongClick,
            ComposableLambdaImpl modifier, ComposableLambdaImpl scale, ComposableLambdaImpl glow,
            ComposableLambdaImpl shape, boolean enabled, float tonalElevation, Function1 colors,
            ComposableLambdaImpl border, ComposableLambdaImpl interactionSource, PaddingValuesImpl contentPadding,
            int changed, int changed1) {
        super(2);
        this.classId = 1;
        this.onClick = onClick;
        this.content = content;
        this.onLongClick = onLongClick;
        this.modifier = modifier;
        this.scale = scale;
        this.glow = glow;
        this.shape = shape;
        this.enabled = enabled;
        this.tonalElevation = tonalElevation;
        this.colors = colors;
        this.border = border;
        this.interactionSource = interactionSource;
        this.contentPadding = contentPadding;
        this.changed = changed;
        this.changed1 = changed1;
    }

    /**
     * The first argument must be a ComposerImpl and the second a Number, or the casts throw
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object composer, Object p1) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        switch (classId) {
            case 0: {
                ((Number) p1).intValue();
                // Only the first mask gets its lowest bit set before conversion; for example a
                // stored changed of 0b0110 is passed as 0b0111, while changed1 is converted as
                // stored.
                int changedFlags = AnchoredGroupPath.updateChangedFlags(changed | 0b1);
                int changedFlags1 = AnchoredGroupPath.updateChangedFlags(changed1);
                MutableInteractionSourceImpl source = (MutableInteractionSourceImpl) interactionSource;
                ComposableLambdaImpl contentLambda = (ComposableLambdaImpl) content;
                ButtonKt.ButtonImpl_TCVpFMg((Function0) onClick, (Modifier) modifier, (Function0) onLongClick,
                        enabled, (ButtonScale) scale, (ButtonGlow) glow, (ButtonShape) shape,
                        (ButtonColors) colors, tonalElevation, (ButtonBorder) border, contentPadding, source,
                        contentLambda, composerImpl, changedFlags, changedFlags1);
                return Unit.INSTANCE;
            }
            // Reached for classId 1, the only other value a constructor assigns.
            default: {
                ((Number) p1).intValue();
                int changedFlags = AnchoredGroupPath.updateChangedFlags(changed | 0b1);
                int changedFlags1 = AnchoredGroupPath.updateChangedFlags(changed1);
                ComposableLambdaImpl contentLambda = (ComposableLambdaImpl) content;
                ComposableLambdaImpl onLongClickLambda = (ComposableLambdaImpl) onLongClick;
                ComposableLambdaImpl modifierLambda = (ComposableLambdaImpl) modifier;
                ComposableLambdaImpl scaleLambda = (ComposableLambdaImpl) scale;
                ComposableLambdaImpl glowLambda = (ComposableLambdaImpl) glow;
                ComposableLambdaImpl shapeLambda = (ComposableLambdaImpl) shape;
                ComposableLambdaImpl borderLambda = (ComposableLambdaImpl) border;
                ComposableLambdaImpl interactionSourceLambda = (ComposableLambdaImpl) interactionSource;
                // Arguments follow the second constructor's parameter order, so content returns as
                // the second argument and onLongClick as the third, as they were captured.
                OutlinedTextFieldKt.OutlinedTextFieldLayout((Function2) onClick, contentLambda, onLongClickLambda,
                        modifierLambda, scaleLambda, glowLambda, shapeLambda, enabled, tonalElevation,
                        (Function1) colors, borderLambda, interactionSourceLambda, contentPadding, composerImpl,
                        changedFlags, changedFlags1);
                return Unit.INSTANCE;
            }
        }
    }
}
