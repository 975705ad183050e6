/*
 * Supplies four composable content bodies, chosen by classId, each invoked as a three-argument
 * function taking a value, the current GapComposer and an Int of changed flags. Ids 0 and 1 lay
 * out a row of an icon and a label whose weight and colour follow the focus flag passed in and the
 * selected flag captured at construction. Id 2 hands text and selected to ChipText. Any other id
 * builds a box that shows a placeholder while text is empty and then draws the passed inner text
 * field. The layout bodies share one order: fold in whether the first argument changed, ask
 * shouldExecute, create or reuse a node, set its policy, locals, key hash and modifier, emit
 * children, then close the node, or call skipToGroupEnd when not executing.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.foundation.layout.width_3ABfNKs
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.runtime.collection.ScopeMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.stringResource
import androidx.tv.material3.ColorScheme
import androidx.tv.material3.LocalColorScheme
import androidx.tv.material3.Icon_ww6aTOc
import androidx.tv.material3.Text__4IGK_g
import androidx.tv.material3.Typography
import androidx.tv.material3.LocalTypography
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.screens.details.v2.ChipText
import app.selvivia.androidtv.ui.theme.GlassTokens
import coil.size.Dimension

/**
 * selected and text are fixed per instance; only the first invoke argument varies between calls.
 */
class GlassDrawerComposable(
    private val selected: Boolean,
    private val text: String,
    private val classId: Int
) : kotlin.jvm.functions.Function3<
        kotlin.Any?,
        kotlin.Any?,
        kotlin.Any?,
        kotlin.Any?
    > {

    /**
     * Takes the same values with text first and passes them on in the primary constructor's order,
     * so both argument orders give the same instance state.
     */
    constructor(text: String, selected: Boolean, classId: Int) : this(selected, text, classId)

    override fun invoke(
        value: kotlin.Any?,
        composerArg: kotlin.Any?,
        changedArg: kotlin.Any?
    ): kotlin.Any? {
        // Every branch returns Unit; the Any? return type only matches the three-argument function
        // signature.
        return when (this.classId) {
            0 -> {
                val focusable = value as Boolean
                val composer = composerArg as GapComposer
                var changed = changedArg as Int

                // When bits 2 and 4 are both clear, the composer is asked whether focusable
                // changed: 4 is added if it reports a change, 2 otherwise. Example: changedArg 0
                // with a new focusable value becomes 4.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(focusable)) 4 else 2
                }

                // shouldExecute gets bit 1 of changed and whether changed masked by 19 differs
                // from 18; for changed = 18 that second argument is false, for changed = 4 it is
                // true.
                if (composer.shouldExecute(changed and 1, (changed and 19) != 18)) {
                    // Row policy packs children from the start and centres them vertically.
                    val rowPolicy = rowMeasurePolicy(
                        Arrangement.Start,
                        Alignment.Companion.CenterVertically,
                        composer,
                        48
                    )
                    val key = composer.compositeKeyHashCode
                    val hash = java.lang.Long.hashCode(key)
                    val localMap = composer.currentCompositionLocalScope()
                    val companion = Modifier.Companion
                    val modifier = AbsoluteAlignment.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // startReusableNode comes before createNode or useNode; while inserting a new
                    // node is built from Constructor, otherwise the existing node is reused.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // The node's measure policy, composition locals, key hash and modifier are all
                    // applied before any child is emitted into it.
                    Stack.set_impl(composer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    // Each branch opens its own replace group with its own key, so toggling
                    // selected swaps the icon group; the unselected branch opens and closes an
                    // empty group.
                    if (selected) {
                        composer.startReplaceGroup(561042475)
                        val imageVector = ChangeList.getCheck()
                        val secondary = (composer.consume(LocalColorScheme) as ColorScheme).getSecondary_0d7_KjU()
                        // Check icon of size 16 tinted with the theme's secondary colour, then a
                        // gap of 8 before the label.
                        Icon_ww6aTOc(imageVector, null, size_3ABfNKs(companion, 16f), secondary, composer, 432, 0)
                        Spacer(composer, width_3ABfNKs(companion, 8f))
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(561358644)
                        composer.end(false)
                    }
                    val bodyMedium = (composer.consume(LocalTypography) as Typography).bodyMedium
                    // Example: unfocused but selected gives Medium weight in RowText; focused
                    // gives Medium in white; neither gives Normal in RowText.
                    val font = if (focusable || selected) {
                        FontWeight.Medium
                    } else {
                        FontWeight.Normal
                    }
                    val color = if (focusable) {
                        Color.White
                    } else {
                        GlassTokens.RowText
                    }
                    Text__4IGK_g(
                        text, null, color, 0L, font, null, 0L, null, 0L, 0, false, 0, 0, null,
                        bodyMedium, composer, 0, 0, 65498
                    )
                    // Closes the layout node opened by startReusableNode.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return kotlin.Unit
            }
            // Same flag folding as id 0, but the row fills the width and always shows a checkbox
            // icon, filled when selected and outlined otherwise.
            1 -> {
                val focusable = value as Boolean
                val composer = composerArg as GapComposer
                var changed = changedArg as Int

                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(focusable)) 4 else 2
                }

                if (composer.shouldExecute(changed and 1, (changed and 19) != 18)) {
                    val companion = Modifier.Companion
                    val rowModifier = fillMaxWidth(companion, 1.0f)
                    val rowPolicy = rowMeasurePolicy(
                        Arrangement.Start,
                        Alignment.Companion.CenterVertically,
                        composer,
                        48
                    )
                    val key = composer.compositeKeyHashCode
                    val hash = java.lang.Long.hashCode(key)
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    val imageVector = if (selected) {
                        ScopeMap.getCheckBox()
                    } else {
                        ChangeList.getCheckBoxOutlineBlank()
                    }

                    // Tint priority: selected wins with the secondary colour whatever the focus,
                    // then focused gives white, else BodyText; each of the three paths has its own
                    // replace group.
                    val tint: Long
                    if (selected) {
                        composer.startReplaceGroup(1632066100)
                        tint = (composer.consume(LocalColorScheme) as ColorScheme).getSecondary_0d7_KjU()
                        composer.end(false)
                    } else {
                        if (focusable) {
                            composer.startReplaceGroup(1632067664)
                            composer.end(false)
                            tint = Color.White
                        } else {
                            composer.startReplaceGroup(1632069139)
                            composer.end(false)
                            tint = GlassTokens.BodyText
                        }
                    }
                    // Icon of size 20 followed by a gap of 10, both larger than in id 0.
                    Icon_ww6aTOc(imageVector, null, size_3ABfNKs(companion, 20f), tint, composer, 432, 0)
                    Spacer(composer, width_3ABfNKs(companion, 10f))
                    val bodyMedium = (composer.consume(LocalTypography) as Typography).bodyMedium
                    // Unlike id 0, no font weight is chosen here and the label colour follows
                    // focus only, so selection shows only through the icon and its tint.
                    val color = if (focusable) {
                        Color.White
                    } else {
                        GlassTokens.BodyText
                    }
                    Text__4IGK_g(
                        text, null, color, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, null,
                        bodyMedium, composer, 0, 3456, 53242
                    )
                    // Closes the row node opened above.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return kotlin.Unit
            }
            2 -> {
                val boxScope = value as BoxScope
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // No argument change is folded in first, so the check uses mask 17 and target 16
                // instead of 19 and 18.
                if (composer.shouldExecute(changed and 1, (changed and 17) != 16)) {
                    ChipText(text, selected, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return kotlin.Unit
            }
            else -> {
                // Any classId other than 0, 1 or 2 lands here, treating the first argument as the
                // inner text field content.
                @Suppress("UNCHECKED_CAST")
                val innerTextField = value as kotlin.jvm.functions.Function2<GapComposer, Int, kotlin.Any?>
                val composer = composerArg as GapComposer
                val changedValue = changedArg as Int
                // Same folding as ids 0 and 1, but judged with changedInstance because the
                // argument is a function.
                val changed = if ((changedValue and 6) == 0) {
                    changedValue or if (composer.changedInstance(innerTextField)) 4 else 2
                } else {
                    changedValue
                }
                if (composer.shouldExecute(changed and 1, (changed and 19) != 18)) {
                    // Box policy aligns children to the top start, so the placeholder and the text
                    // field share one origin and overlap.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val compositeKeyHash = composer.compositeKeyHashCode
                    val hash = java.lang.Long.hashCode(compositeKeyHash)
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    // The placeholder appears only while text is empty, in white copied with 0.5
                    // alpha, sized 20 sp when selected and 16 sp otherwise; example: empty text
                    // with selected true gives a 20 sp placeholder.
                    if (text.length == 0) {
                        composer.startReplaceGroup(915524697)
                        val placeholderStyle = TextStyle(
                            color = Color.`copy_wmQWz5c$default`(0.5f, Color.White),
                            fontSize = Dimension.getSp(if (selected) 20 else 16)
                        )
                        Text__4IGK_g(
                            stringResource(R.string.search_placeholder, composer), null, 0L, 0L, null, null,
                            0L, null, 0L, 0, false, 0, 0, null, placeholderStyle, composer, 0, 0, 65534
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(915926395)
                        composer.end(false)
                    }
                    // The field is emitted after the placeholder so it draws on top of it; it
                    // receives bits 2, 4 and 8 of changed.
                    innerTextField.invoke(composer, changed and 14)
                    // Closes the box node opened by startReusableNode.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return kotlin.Unit
            }
        }
    }
}
