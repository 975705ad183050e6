/*
 * Stores the arguments of one of two composable calls and replays that call when invoked with a
 * composer. The constructor taking a title and options sets variant 1 and routes to
 * SettingRowKt.OptionPickerPane. The constructor taking a GlassTier sets variant 0 and routes to
 * HubRowKt.GlassCenteredModal. Three Object fields hold different types depending on the variant,
 * and invoke casts them back. Each shared slot is therefore valid only together with the variant
 * its constructor set.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import app.selvivia.androidtv.ui.screens.settings.SettingRowKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/* Recomposition callback shared by GlassCenteredModal (variant 0) and OptionPickerPane (variant 1). */
public final class GlassCenteredModalAdapter implements Function2 {
    /**
     * Picks the target in invoke: 0 calls GlassCenteredModal and any other value calls
     * OptionPickerPane. Only the constructors set it, to 0 or 1.
     */
    public final int variant;
    public final Function0 onDismiss;
    /**
     * Holds a GlassTier for variant 0 or a String title for variant 1. invoke casts by variant, so
     * a mismatched type throws ClassCastException there.
     */
    public final Object tierOrTitle;
    /**
     * Holds the FocusRequester given as default focus in variant 0, or the options List in variant
     * 1.
     */
    public final Object focusRequesterOrOptions;
    public final Function1 callback;
    public final Modifier modifier;
    /**
     * Holds the composable content lambda in variant 0, or the selected String in variant 1.
     */
    public final Object contentOrSelected;
    public final int changed;
    /**
     * The defaults mask, forwarded unchanged as the last argument of either target.
     */
    public final int defaults;

    public GlassCenteredModalAdapter(String title, List options, String selected, Function1 onSelect, Function0 onBack, Modifier modifier, int changed, int defaults) {
        this.variant = 1;
        this.tierOrTitle = title;
        this.focusRequesterOrOptions = options;
        this.contentOrSelected = selected;
        this.callback = onSelect;
        this.onDismiss = onBack;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public GlassCenteredModalAdapter(Function0 onDismiss, GlassTier tier, FocusRequester defaultFocusRequester, Function1 onDpadDown, Modifier modifier, ComposableLambdaImpl content, int changed, int defaults) {
        this.variant = 0;
        this.onDismiss = onDismiss;
        this.tierOrTitle = tier;
        this.focusRequesterOrOptions = defaultFocusRequester;
        this.callback = onDpadDown;
        this.modifier = modifier;
        this.contentOrSelected = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                GlassTier tier = (GlassTier) this.tierOrTitle;
                FocusRequester defaultFocusRequester = (FocusRequester) this.focusRequesterOrOptions;
                ComposableLambdaImpl content = (ComposableLambdaImpl) this.contentOrSelected;
                // The composer arrives as the first argument. The second is only cast to Integer,
                // which throws if it is null or another type; its value is otherwise unused.
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Sets bit 0 of the saved change mask before updateChangedFlags, as Compose
                // restart calls do, so the replayed call runs as a forced recomposition.
                int updateChangedFlags = Stack.updateChangedFlags(this.changed | 1);
                HubRowKt.GlassCenteredModal(this.onDismiss, tier, defaultFocusRequester, this.callback, this.modifier, content, composer, updateChangedFlags, this.defaults);
                return Unit.INSTANCE;
            }
            // Variant 1 path. OptionPickerPane takes onSelect (callback) before onBack
            // (onDismiss), the reverse of how the modal pairs its callbacks.
            default: {
                String title = (String) this.tierOrTitle;
                List options = (List) this.focusRequesterOrOptions;
                String selected = (String) this.contentOrSelected;
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags = Stack.updateChangedFlags(this.changed | 1);
                SettingRowKt.OptionPickerPane(title, options, selected, this.callback, this.onDismiss, this.modifier, composer, updateChangedFlags, this.defaults);
                return Unit.INSTANCE;
            }
        }
    }
}
