/*
 * Stores the arguments for one of two composable calls and replays the chosen one when invoked
 * with a composer. The constructor taking a MetaPreview sets variant 0, which calls
 * QrCodeKt.PosterContextMenuHost. The constructor taking an onClick Function0 and a Modifier sets
 * variant 1, which calls NativeSearchScreenKt.KeyCell. Three fields are shared across the variants
 * with different types, and invoke casts them back by variant. Each of those fields must therefore
 * be filled by the matching constructor.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;

import app.selvivia.androidtv.domain.model.ProviderSyncSettings;
import app.selvivia.androidtv.domain.stremio.MetaPreview;
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreenKt;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/* Recomposition callback shared by PosterContextMenuHost (variant 0) and KeyCell (variant 1). */
public final class PosterContextMenuHostAdapter implements Function2 {
    public final int variant;
    /**
     * A MetaPreview in variant 0, a Modifier in variant 1.
     */
    public final Object previewOrModifier;
    /**
     * The dismiss-request callback in variant 0, or the click handler in variant 1. Both are
     * Function0, so no cast is needed.
     */
    public final Function0 onDismissOrClick;
    /**
     * Typed as kotlin.Function so it can hold a Function1 dismiss callback (variant 0) or a
     * Function0 action (variant 1). invoke casts it to the matching arity.
     */
    public final Function secondCallback;
    /**
     * ProviderSyncSettings in variant 0, the composable content lambda in variant 1.
     */
    public final Object settingsOrContent;
    public final boolean flag;
    public final int changed;
    public final int defaults;

    /**
     * Fixes variant to 0, the PosterContextMenuHost path.
     */
    public PosterContextMenuHostAdapter(MetaPreview display, Function0 onDismissRequest, Function1 onDismiss, ProviderSyncSettings settings, boolean flag, int changed, int defaults) {
        this.variant = 0;
        this.previewOrModifier = display;
        this.onDismissOrClick = onDismissRequest;
        this.secondCallback = onDismiss;
        this.settingsOrContent = settings;
        this.flag = flag;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Fixes variant to 1, the KeyCell path. Its arguments are stored in the order KeyCell receives
     * them.
     */
    public PosterContextMenuHostAdapter(Function0 onClick, Modifier modifier, boolean flag, Function0 secondAction, ComposableLambdaImpl content, int changed, int defaults) {
        this.variant = 1;
        this.onDismissOrClick = onClick;
        this.previewOrModifier = modifier;
        this.flag = flag;
        this.secondCallback = secondAction;
        this.settingsOrContent = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                MetaPreview display = (MetaPreview) this.previewOrModifier;
                Function1 onDismiss = (Function1) this.secondCallback;
                ProviderSyncSettings settings = (ProviderSyncSettings) this.settingsOrContent;
                // The second argument is only type-checked as Integer; its value is unused.
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Sets bit 0 of the saved mask before updateChangedFlags so the replay runs as
                // forced. The defaults mask is forwarded unchanged.
                int updateChangedFlags = Stack.updateChangedFlags(this.changed | 1);
                int i = this.defaults;
                QrCodeKt.PosterContextMenuHost(display, this.onDismissOrClick, onDismiss, settings, this.flag, composer, updateChangedFlags, i);
                return Unit.INSTANCE;
            }
            default: {
                // Variant 1 reads the modifier, action and content back out of the shared slots.
                Modifier modifier = (Modifier) this.previewOrModifier;
                Function0 secondAction = (Function0) this.secondCallback;
                ComposableLambdaImpl content = (ComposableLambdaImpl) this.settingsOrContent;
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags = Stack.updateChangedFlags(this.changed | 1);
                NativeSearchScreenKt.KeyCell(this.onDismissOrClick, modifier, this.flag, secondAction, content, composer, updateChangedFlags, this.defaults);
                return Unit.INSTANCE;
            }
        }
    }
}
