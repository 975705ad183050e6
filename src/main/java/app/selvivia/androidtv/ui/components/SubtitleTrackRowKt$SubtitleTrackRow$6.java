/*
 * Every classId branch runs the same code: unless the composer may skip, it draws a radio button
 * whose checked state is the isSelected value captured at construction. The first argument is
 * ignored; the composer and change mask arrive second and third. Because isSelected is final, a
 * changed selection needs a new instance.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import okio.Okio;

/** Leading content of a list item: a radio button reflecting the selection state. */
public final class SubtitleTrackRowKt$SubtitleTrackRow$6 extends Lambda implements Function3 {
    public final int classId;
    public final boolean isSelected;

    /**
     * classId only picks a switch branch; since all branches are identical, any value produces the
     * same output.
     */
    public SubtitleTrackRowKt$SubtitleTrackRow$6(int classId, boolean isSelected) {
        super(3);
        this.classId = classId;
        this.isSelected = isSelected;
    }

    @Override
    public final Object invoke(Object scope, Object composerArg, Object changedArg) {
        switch (classId) {
            case 0:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    int changed = ((Number) changedArg).intValue();
                    // When the mask shows no changed inputs and the composer allows skipping, the
                    // previously emitted radio button is kept.
                    if ((changed & 0x51) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // isSelected is the only instance value passed; the remaining arguments
                        // are fixed.
                        Okio.RadioButtonIcon(0, composer, null, null, isSelected);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    int changed = ((Number) changedArg).intValue();
                    if ((changed & 0x51) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        Okio.RadioButtonIcon(0, composer, null, null, isSelected);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    int changed = ((Number) changedArg).intValue();
                    if ((changed & 0x51) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        Okio.RadioButtonIcon(0, composer, null, null, isSelected);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
