/*
 * One function object plays three roles, fixed by classId at construction: a composable body that
 * lays out up to two small text lines in a column, and two predicates over a URL and a Stream. The
 * two String fields are reused across roles: in the composable they are the text lines, in the
 * predicates they are the expected URL and the expected key or binge group. invoke casts its
 * arguments by classId, so role 0 must receive a ComposerImpl and an Int mask, and the other roles
 * a String and a Stream; other argument types throw ClassCastException.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.Arrangement$SpacedAligned;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnMeasurePolicy;
import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.PersistentCompositionLocalMap;
import androidx.compose.ui.Actual_jvmKt;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.ComposeUiNode$Companion$SetModifier$1;
import androidx.compose.ui.node.LayoutNode$Companion$Constructor$1;
import androidx.compose.ui.text.TextStyle;
import androidx.transition.ViewUtilsApi19;
import androidx.tv.material3.ContentColorKt;
import androidx.tv.material3.TextKt;
import androidx.tv.material3.Typography;
import androidx.tv.material3.TypographyKt;

import app.selvivia.androidtv.domain.stremio.Stream;
import app.selvivia.androidtv.domain.stremio.StreamBehaviorHints;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shared lambda body: 0 renders the supporting-text column of a subtitle track row,
 * 1 and 2 match a stream by url plus stream key or binge group respectively.
 */
public final class SubtitleTrackRowKt$SubtitleTrackRow$1 extends Lambda implements Function2 {
    /**
     * Chooses the branch in invoke; 0 and 1 have their own cases and every other value takes the
     * binge-group comparison.
     */
    public final int classId;
    /**
     * May be null: role 0 then draws no primary line, and in the predicates url.equals(null) is
     * false, so nothing matches.
     */
    public final String supportingText;
    /**
     * May be null: role 0 then omits the second line, and in the predicates a null value matches a
     * stream whose key or binge group is also null.
     */
    public final String secondarySupportingText;

    public SubtitleTrackRowKt$SubtitleTrackRow$1(int classId, String supportingText, String secondarySupportingText) {
        // Arity 2 matches Function2, whose invoke takes the composer and mask, or the url and
        // stream.
        super(2);
        this.classId = classId;
        this.supportingText = supportingText;
        this.secondarySupportingText = secondarySupportingText;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (classId) {
            case 0:
                {
                    ComposerImpl composer = (ComposerImpl) first;
                    // Nothing changed and the composer may skip: reuse the previous output.
                    if ((((Number) second).intValue() & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The two text lines are separated by a fixed spacing of 2 and aligned to
                        // the start edge by the policy below.
                        Arrangement$SpacedAligned arrangement = Arrangement.spacedBy_0680j_4(2);
                        Modifier$Companion modifierCompanion = Modifier$Companion.$$INSTANCE;
                        ColumnMeasurePolicy policy = ColumnKt.columnMeasurePolicy(arrangement,
                                Alignment$Companion.Start, composer, 6);
                        // Key hash, composition locals and modifier are read before the node is
                        // emitted, because the setters below write them onto that node.
                        int compoundKeyHash = composer.compoundKeyHash;
                        PersistentCompositionLocalMap localMap = composer.currentCompositionLocalScope();
                        Modifier modifier = Actual_jvmKt.materializeModifier(composer, modifierCompanion);
                        LayoutNode$Companion$Constructor$1 constructor = ComposeUiNode$Companion.Constructor;
                        if (!(composer.applier instanceof Applier)) {
                            AnchoredGroupPath.invalidApplier();
                            throw null;
                        }
                        // On first composition a new layout node is created; on recomposition the
                        // existing node is reused and only its properties are updated.
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(constructor);
                        } else {
                            composer.useNode();
                        }
                        AnchoredGroupPath.set_impl(composer, policy, ComposeUiNode$Companion.SetMeasurePolicy);
                        AnchoredGroupPath.set_impl(composer, localMap,
                                ComposeUiNode$Companion.SetResolvedCompositionLocals);
                        ComposeUiNode$Companion$SetModifier$1 setKeyHash = ComposeUiNode$Companion.SetCompositeKeyHash;
                        // The key hash is written only when the node is new or the remembered hash
                        // differs, so an unchanged hash triggers no update.
                        if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), compoundKeyHash)) {
                            Scale$$ExternalSyntheticOutline0.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash);
                        }
                        AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode$Companion.SetModifier);
                        // Each optional line sits in its own replace group, so a line appearing or
                        // disappearing does not disturb the group of the other line.
                        composer.startReplaceGroup(1661909167);
                        String primaryText = supportingText;
                        if (primaryText != null) {
                            TextStyle bodySmall = ((Typography) composer.consume(TypographyKt.LocalTypography)).bodySmall;
                            // Primary supporting text is drawn at half the content color's alpha.
                            TextKt.Text__4IGK_g(primaryText, null,
                                    Color.copy_wmQWz5c$default(0.5F,
                                    ((Color) composer.consume(ContentColorKt.LocalContentColor)).value), 0L, null, null,
                                    null, 0L, null, null, 0L, 2, false, 1, 0, null, bodySmall, composer, 0, 3120, 55290);
                        }
                        // Closes the primary line's group; the final end(true) below closes the
                        // column node itself.
                        composer.end(false);
                        composer.startReplaceGroup(1661923150);
                        String secondaryText = secondarySupportingText;
                        if (secondaryText != null) {
                            TextStyle bodySmall = ((Typography) composer.consume(TypographyKt.LocalTypography)).bodySmall;
                            // Unlike the primary line, the secondary line uses the content color
                            // at full alpha.
                            TextKt.Text__4IGK_g(secondaryText, null,
                                    ((Color) composer.consume(ContentColorKt.LocalContentColor)).value, 0L, null, null,
                                    null, 0L, null, null, 0L, 2, false, 1, 0, null, bodySmall, composer, 0, 3120, 55290);
                        }
                        composer.end(false);
                        composer.end(true);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    String url = (String) first;
                    Stream stream = (Stream) second;
                    // Example: url "u" with supportingText "u" and a stream whose key equals
                    // secondarySupportingText gives true; if either differs, the result is false.
                    return url.equals(supportingText)
                            && Intrinsics.areEqual(ViewUtilsApi19.streamKey(stream), secondarySupportingText);
                }
            default:
                {
                    String url = (String) first;
                    Stream stream = (Stream) second;
                    boolean matches;
                    if (url.equals(supportingText)) {
                        // A stream without behavior hints counts as having a null binge group, so
                        // it matches only when secondarySupportingText is also null.
                        StreamBehaviorHints behaviorHints = stream.behaviorHints;
                        if (Intrinsics.areEqual(behaviorHints != null ? behaviorHints.bingeGroup : null,
                                secondarySupportingText)) {
                            matches = true;
                        } else {
                            matches = false;
                        }
                    } else {
                        matches = false;
                    }
                    return matches;
                }
        }
    }
}
