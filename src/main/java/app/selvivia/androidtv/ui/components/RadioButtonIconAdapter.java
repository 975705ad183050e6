/*
 * Replays one of three composables using stored arguments. Variant 0 calls
 * QrCodeKt.RadioButtonIcon, variant 1 calls ConfigurationSettingsPaneKt.ConfigurationSettingsPane,
 * and any other value calls HubRowKt.GlassConfirmCheckRow. The shared modifierOrAction field holds
 * a Modifier for the first two and a Function0 toggle for the last, and invoke casts it by
 * variant.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;

import app.selvivia.androidtv.ui.screens.settings.ConfigurationSettingsPaneKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/* Recomposition callback shared by RadioButtonIcon (0), ConfigurationSettingsPane (1) and GlassConfirmCheckRow (other). */
public final class RadioButtonIconAdapter implements Function2 {
    public final int variant;
    public final String label;
    public final boolean selected;
    /**
     * Must be a Modifier when variant is 0 or 1 and a Function0 otherwise. The five-argument
     * constructor accepts any Object, so a wrong type fails only when invoke casts it.
     */
    public final Object modifierOrAction;

    public RadioButtonIconAdapter(String label, boolean selected, Object modifierOrAction, int changed, int variant) {
        this.variant = variant;
        this.label = label;
        this.selected = selected;
        this.modifierOrAction = modifierOrAction;
    }

    /**
     * Fixes variant to 0, the RadioButtonIcon path.
     */
    public RadioButtonIconAdapter(boolean selected, Modifier modifier, String label, int changed) {
        this.variant = 0;
        this.selected = selected;
        this.modifierOrAction = modifier;
        this.label = label;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Arguments go in the order mask, composer, modifier, label, selected. The mask is
                // built from the constant 1, not from a stored value.
                QrCodeKt.RadioButtonIcon(Stack.updateChangedFlags(1), composer, (Modifier) this.modifierOrAction, this.label, this.selected);
                return Unit.INSTANCE;
            case 1:
                GapComposer composer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Takes the same argument order and constant mask as the RadioButtonIcon branch.
                ConfigurationSettingsPaneKt.ConfigurationSettingsPane(Stack.updateChangedFlags(1), composer2, (Modifier) this.modifierOrAction, this.label, this.selected);
                return Unit.INSTANCE;
            default:
                Function0 onToggle = (Function0) this.modifierOrAction;
                GapComposer composer3 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // GlassConfirmCheckRow takes label, selected and the toggle first, with the mask
                // last.
                HubRowKt.GlassConfirmCheckRow(this.label, this.selected, onToggle, composer3, Stack.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
