/*
 * Re-runs a composable with the arguments captured when it first ran, so it can be recomposed on
 * its own. Each of the two constructors fills the same fields and fixes classId, and invoke casts
 * the Object-typed fields back according to that classId. The casts hold as long as classId and
 * the stored values come from the same constructor. Before the call, both stored change masks pass
 * through updateChangedFlags, and the first one also gets its lowest bit set.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import app.selvivia.androidtv.domain.model.Profile;
import app.selvivia.androidtv.ui.SelviViaAppKt$SelviViaApp$6$1$6$4$3;
import app.selvivia.androidtv.ui.shell.StremioNavigationDrawerKt;

import java.util.List;

import kotlin.Unit;
import kotlin.UnsignedKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Recomposition entry: 0 re-invokes SubtitleTrackRow, 1 re-invokes StremioNavigationDrawer.
 * The Object-typed fields hold different arguments depending on which of the two it is.
 */
public final class SubtitleTrackRowKt$SubtitleTrackRow$7 extends Lambda implements Function2 {
    public final int classId;
    public final String label;
    /**
     * Holds a String for classId 0 and the drawer callback for classId 1.
     */
    public final Object supportingText;
    /**
     * Holds a String for classId 0 and a Profile for classId 1.
     */
    public final Object secondarySupportingText;
    /**
     * Holds a Function0 for classId 0 and a List for classId 1.
     */
    public final Object onLeft;
    public final Modifier modifier;
    public final boolean isSelected;
    public final Function0 onClick;
    public final boolean isFirst;
    public final boolean isLast;
    public final Function0 onFocused;
    /**
     * Holds a FocusRequester for classId 0 and the content lambda for classId 1.
     */
    public final Object focusRequester;
    /**
     * Change masks recorded at the original call; they are transformed in invoke rather than
     * passed on as stored.
     */
    public final int changed;
    public final int changed1;

    public SubtitleTrackRowKt$SubtitleTrackRow$7(String label, SelviViaAppKt$SelviViaApp$6$1$6$4$3 callback,
            Profile profile, List list, Modifier modifier, boolean flag, Function0 function, boolean flag1,
            boolean flag2, Function0 function1, ComposableLambdaImpl content, int changed, int changed1) {
        super(2);
        // Fixing classId to 1 routes invoke to the drawer branch, whose casts match the types
        // stored here.
        this.classId = 1;
        this.label = label;
        this.supportingText = callback;
        this.secondarySupportingText = profile;
        this.onLeft = list;
        this.modifier = modifier;
        this.isSelected = flag;
        this.onClick = function;
        this.isFirst = flag1;
        this.isLast = flag2;
        this.onFocused = function1;
        this.focusRequester = content;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int id = classId;
        ComposerImpl composer = (ComposerImpl) composerArg;
        switch (id) {
            case 0:
                {
                    // The first mask has its lowest bit set before conversion; the second mask is
                    // converted without that change.
                    int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed | 1);
                    int updateChangedFlags1 = AnchoredGroupPath.updateChangedFlags(changed1);
                    boolean first = isFirst;
                    boolean last = isLast;
                    // The argument order differs from the field order: onLeft goes last, after
                    // onFocused, and is cast to Function0, which holds because only the classId 0
                    // constructor fills this branch.
                    UnsignedKt.SubtitleTrackRow(label, isSelected, onClick, modifier, (String) supportingText,
                            (String) secondarySupportingText, (FocusRequester) focusRequester, first, last, onFocused,
                            (Function0) onLeft, composer, updateChangedFlags, updateChangedFlags1);
                    return Unit.INSTANCE;
                }
            default:
                {
                    int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed | 1);
                    int updateChangedFlags1 = AnchoredGroupPath.updateChangedFlags(changed1);
                    // These casts mirror the types the classId 1 constructor stores in the shared
                    // Object fields.
                    SelviViaAppKt$SelviViaApp$6$1$6$4$3 callback = (SelviViaAppKt$SelviViaApp$6$1$6$4$3) supportingText;
                    ComposableLambdaImpl content = (ComposableLambdaImpl) focusRequester;
                    StremioNavigationDrawerKt.StremioNavigationDrawer(label, callback, (Profile) secondarySupportingText,
                            (List) onLeft, modifier, isSelected, onClick, isFirst, isLast, onFocused, content,
                            composer, updateChangedFlags, updateChangedFlags1);
                    return Unit.INSTANCE;
                }
        }
    }

    public SubtitleTrackRowKt$SubtitleTrackRow$7(String label, boolean isSelected, Function0 onClick,
            Modifier modifier, String supportingText, String secondarySupportingText, FocusRequester focusRequester,
            boolean isFirst, boolean isLast, Function0 onFocused, Function0 onLeft, int changed, int changed1) {
        super(2);
        // Fixing classId to 0 routes invoke to the SubtitleTrackRow branch, so the Object fields
        // here hold Strings, a FocusRequester and a Function0.
        this.classId = 0;
        this.label = label;
        this.isSelected = isSelected;
        this.onClick = onClick;
        this.modifier = modifier;
        this.supportingText = supportingText;
        this.secondarySupportingText = secondarySupportingText;
        this.focusRequester = focusRequester;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.onFocused = onFocused;
        this.onLeft = onLeft;
        this.changed = changed;
        this.changed1 = changed1;
    }
}
