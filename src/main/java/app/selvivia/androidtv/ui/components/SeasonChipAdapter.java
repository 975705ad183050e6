/*
 * Captures the ten arguments of QrCodeKt.SeasonChip and replays that call with whatever composer
 * invoke receives. There is no variant: every invoke makes the same call with the stored label,
 * flags, callbacks, icon, focus requesters and modifier.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SeasonChipAdapter implements Function2 {
    public final String label;
    public final boolean selected;
    public final Function0 onClick;
    public final Modifier modifier;
    public final ImageVector icon;
    public final boolean enabled;
    /**
     * The two focus requesters are passed positionally, requester then secondRequester, so their
     * order must match SeasonChip's parameters.
     */
    public final FocusRequester requester;
    public final FocusRequester secondRequester;
    public final Function0 onPrimary;
    public final Function0 onSecondary;

    public SeasonChipAdapter(String label, boolean selected, Function0 onClick, Modifier modifier, ImageVector icon, boolean enabled, FocusRequester requester, FocusRequester secondRequester, Function0 onPrimary, Function0 onSecondary, int changed) {
        this.label = label;
        this.selected = selected;
        this.onClick = onClick;
        this.modifier = modifier;
        this.icon = icon;
        this.enabled = enabled;
        this.requester = requester;
        this.secondRequester = secondRequester;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The second argument must be an Integer; only its type is checked.
        GapComposer composer = (GapComposer) obj;
        ((Integer) obj2).getClass();
        // The change mask is always the constant 1, so replays never depend on the caller's
        // original flags.
        int updateChangedFlags = Stack.updateChangedFlags(1);
        QrCodeKt.SeasonChip(this.label, this.selected, this.onClick, this.modifier, this.icon, this.enabled, this.requester, this.secondRequester, this.onPrimary, this.onSecondary, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
