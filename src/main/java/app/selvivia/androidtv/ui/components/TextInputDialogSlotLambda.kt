/*
 * Renders one of three Compose slots, each wrapping its content in a Box node emitted directly
 * through the composer. Each branch reads its flags from p3 and the composer from p2, then either
 * skips the group or emits and closes the node. Only branch 0 uses p1, the inner text field, and
 * calls it once per run. The same [state] is cast to String in branch 0 and to Boolean in the
 * others, so its type must match classId.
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
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.ui.theme.GlassTokens
import coil.size.Dimension

// Composable slots of the text input dialog.
// classId 0: decoration box of the input field; shows [text] as placeholder
//            while the String held by [state] is empty, then the field itself.
// classId 1: full-width label of a button, accent colour while [state] is true.
// other:     pill-padded label of a button, accent colour while [state] is true.
class TextInputDialogSlotLambda(
    @JvmField val text: String,
    @JvmField val state: MutableState<Any?>,
    @JvmField val classId: Int,
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val innerTextField = p1 as (Any?, Any?) -> Any?
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // When bits 1–2 of the incoming flags are 0, the caller gave no stability info for
                // innerTextField, so the composer compares the instance itself: 4 means changed, 2
                // means the same.
                val dirty = if ((changed and 6) == 0) {
                    changed or (if (composer.changedInstance(innerTextField)) 4 else 2)
                } else {
                    changed
                }
                // The body runs when bit 0 is set or the checked bits differ from 18; with changed
                // = 16 and an unchanged innerTextField, dirty becomes 2 or 16 = 18 and the group
                // is skipped.
                if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    // The node is created only while the composer is inserting; on later passes
                    // the existing node is reused and its measure policy, locals, key hash and
                    // modifier are updated in place.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Stack.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    val placeholder = text
                    // The cast throws if the state holds anything but a String. With text
                    // "Search", an empty input shows the placeholder, "a" hides it, and an empty
                    // placeholder never shows.
                    if ((state.value as String).isEmpty() && placeholder.isNotEmpty()) {
                        // The two branches use different group keys, so switching between showing
                        // and hiding the placeholder replaces the group instead of reusing the
                        // Text's slots; the empty group in the else branch keeps both paths
                        // balanced.
                        composer.startReplaceGroup(148657942)
                        val style = TextStyle(
                            GlassTokens.SubtitleText, Dimension.getSp(18), null, 0L, null, 0, 0L, 16777212,
                        )
                        TextKt.Text__4IGK_g(
                            placeholder, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, style,
                            composer, 0, 0, 65534,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(149089431)
                        composer.end(false)
                    }
                    // The inner field is emitted after the placeholder, so inside the Box it is
                    // drawn over it; only its own flag bits (mask 0xe) are passed on.
                    innerTextField(composer, dirty and 0xe)
                    // end(true) closes the node opened by startReusableNode; without it the
                    // composer's groups would be unbalanced.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // Only bit 0 and the 0x10 flag are checked here: changed = 16 skips, while 17 or 0
                // runs the body.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Fills the available width, then adds 10 of padding on every side around the
                    // centred label.
                    val modifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(Modifier, 1.0f), 10f)
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Stack.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    // Reading LocalTypography ties the label style to the surrounding theme.
                    val bodyLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                    val weight = FontWeight.Medium
                    // The cast throws unless the state holds a Boolean; true picks OnAccent, false
                    // picks RowText.
                    val color = if (state.value as Boolean) GlassTokens.OnAccent else GlassTokens.RowText
                    TextKt.Text__4IGK_g(
                        text, null, color, 0L, weight, null, 0L, null, 0L, 0, false, 1, 0, null, bodyLarge,
                        composer, 196608, 3456, 53210,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val horizontal = GlassTokens.PillHorizontalPadding
                    val vertical = GlassTokens.PillVerticalPadding
                    // Pill padding is horizontal and vertical only, and unlike branch 1 the box is
                    // not stretched to full width.
                    val modifier = OffsetKt.padding_VpY3zN4(Modifier, horizontal, vertical)
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Stack.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    val bodyLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                    val weight = FontWeight.Medium
                    val color = if (state.value as Boolean) GlassTokens.OnAccent else GlassTokens.RowText
                    TextKt.Text__4IGK_g(
                        text, null, color, 0L, weight, null, 0L, null, 0L, 0, false, 1, 0, null, bodyLarge,
                        composer, 196608, 3456, 53210,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
