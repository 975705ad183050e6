/*
 * Draws one of five composable bodies, chosen by variant, each reading enabled, label and the
 * shared state. Variants 0, 1 and 2 emit a centered, full-size box holding the label in medium
 * weight at 20 sp, at 12 or 18 sp, and at 16 sp respectively. Their text color depends on enabled
 * and on a Boolean held in state. Variant 3 passes a MetaPreview, plus the language and country
 * taken from a DetailsUiState in state, to DetailsPaneCardBody. Any other variant draws padded
 * semibold text, and every branch skips its work when the composer allows it.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stack
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.v2.DetailsDefaultPaneKt
import app.selvivia.androidtv.ui.takeover.TakeoverCommonKt
import app.selvivia.androidtv.ui.theme.GlassTokens
import coil.size.Dimension

/** Shared composable content body; [variant] selects which of the bundled bodies runs. */
@Suppress("FunctionNaming")
class PinEntryDialogLambda14(
    val enabled: Boolean,
    val label: String,
    val state: MutableState<*>,
    val variant: Int,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * The secondary constructor takes label before enabled and always selects variant 1.
     */
    constructor(label: String, enabled: Boolean, state: MutableState<*>) : this(enabled, label, state, 1)

    /**
     * In every variant p2 must be the composer and p3 the Int flags. Only variant 3 reads p1,
     * which must then be a MetaPreview.
     */
    override operator fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ) {
        // variant is fixed at construction, so a given instance always runs the same branch.
        when (variant) {
            0 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // The box fills all available space and centers its only child, the label
                    // text.
                    val element = SizeKt.FillWholeMaxSize
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, element)
                    val nodeFactory = ComposeUiNode.Constructor
                    // A node is created on first insertion and reused afterwards. It is started
                    // before the set_impl updates and closed by end(true).
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    val fontSize = Dimension.getSp(20)
                    val weight = FontWeight.Medium
                    // Disabled takes priority over the state: when enabled is false the text is
                    // DisabledText even if state holds true. state must hold a Boolean here, or
                    // the cast throws.
                    val color = when {
                        !enabled -> GlassTokens.DisabledText
                        state.value as Boolean -> GlassTokens.OnAccent
                        else -> GlassTokens.RowText
                    }
                    TextKt.Text__4IGK_g(
                        label, null, color, fontSize, weight, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 199680, 0, 131026,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // This is the branch chosen by the secondary constructor.
            1 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val element = SizeKt.FillWholeMaxSize
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, element)
                    val nodeFactory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    // Multi-character labels get a smaller font than single digits.
                    val fontSize = Dimension.getSp(if (label.length > 1) 12 else 18)
                    val weight = FontWeight.Medium
                    // For example, label "5" with enabled true and state false is drawn at 18 sp
                    // in SubtitleText. A two-character label with enabled true and state true is
                    // drawn at 12 sp in OnAccent.
                    TextKt.Text__4IGK_g(
                        label,
                        null,
                        when {
                            !enabled -> GlassTokens.DisabledText
                            state.value as Boolean -> GlassTokens.OnAccent
                            else -> GlassTokens.SubtitleText
                        },
                        fontSize, weight, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 196608, 0, 131026,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // This matches variant 0 except that the label is drawn at 16 sp.
            2 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val element = SizeKt.FillWholeMaxSize
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, element)
                    val nodeFactory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    val fontSize = Dimension.getSp(16)
                    val weight = FontWeight.Medium
                    val color = when {
                        !enabled -> GlassTokens.DisabledText
                        state.value as Boolean -> GlassTokens.OnAccent
                        else -> GlassTokens.RowText
                    }
                    TextKt.Text__4IGK_g(
                        label, null, color, fontSize, weight, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 199680, 0, 131026,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val preview = p1 as MetaPreview
                val composer = p2 as GapComposer
                var flags = p3 as Int
                // When the caller has not settled whether preview changed (bits 2 and 4 both
                // clear), the composer is asked, and 4 or 2 is added for changed or unchanged. For
                // example, flags 16 with an unchanged preview becomes 18, and 18 and 0x13 is 18,
                // so the body may skip. A changed preview gives 20, which masks to 16, so the body
                // runs.
                if ((flags and 6) == 0) {
                    flags = flags or (if (composer.changed(preview)) 4 else 2)
                }
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    // state must hold a DetailsUiState here. If its meta is null, both the
                    // original language and the origin country passed on are null.
                    val meta = (state.value as DetailsUiState).meta
                    val originalLanguage = meta?.originalLanguage
                    val currentMeta = (state.value as DetailsUiState).meta
                    val originCountry = currentMeta?.originCountry
                    // Only the preview's change bits (flags and 0xe) are forwarded, and label and
                    // enabled travel along with the preview.
                    DetailsDefaultPaneKt.DetailsPaneCardBody(
                        flags and 0xe, composer, null, preview, originalLanguage, label, originCountry, enabled,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Unlike variants 0 to 2, this branch emits no box node, so it has no matching
                // end(true).
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val labelLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).labelLarge
                    val weight = FontWeight.SemiBold
                    // Here enabled is checked first, so enabled text is black whatever the state.
                    // Only when disabled does a true state give white; otherwise the text is
                    // DimText.
                    val color = when {
                        enabled -> Color.Black
                        state.value as Boolean -> Color.White
                        else -> TakeoverCommonKt.DimText
                    }
                    // The text is inset by 14 horizontally and 4 vertically and styled with the
                    // theme's labelLarge.
                    val modifier = OffsetKt.padding_VpY3zN4(Modifier, 14f, 4f)
                    TextKt.Text__4IGK_g(
                        label, modifier, color, 0L, weight, null, 0L, null, 0L, 0, false, 1, 0, null, labelLarge,
                        composer, 196656, 3072, 57304,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
