/*
 * Draws the add-profile tile's content. It is a column, centered horizontally with 12 spacing,
 * holding a ring box bordered in borderColor, a filled circle inside the ring with a faded plus
 * sign, the profiles_new label, and a spacer 16 high. Layout nodes are emitted directly on the
 * composer: each one is opened with startReusableNode, created or reused, given its measure
 * policy, composition locals, key hash and modifier, and later closed with end(true). Every start
 * therefore needs a matching end in the same nesting order. Both classId branches run the same
 * steps.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.Stack
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt

import app.selvivia.androidtv.R

import coil.size.Dimension

import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`

// Content of the "new profile" tile: a ringed circle with a plus sign, the label and a spacer below.
class ProfilesScreenLambda20(
    private val avatarSize: Float,
    private val classId: Int,
    private val borderColor: Long
) : (BoxScope, GapComposer, Int) -> Unit {
    /**
     * scope is not read; all sizing comes from avatarSize and the fixed values below.
     */
    override fun invoke(scope: BoxScope, composer: GapComposer, changed: Int) {
        when (classId) {
            0x0 -> {
                // Example: for changed = 16 the masked value is 16, so needsCompose is false; for
                // 17 or 0 it is true.
                val needsCompose = (changed and 0x11) != 16
                val skipFlag = changed and 1
                // shouldExecute decides from both values whether the body runs. When it does not,
                // skipToGroupEnd below keeps the previously emitted nodes.
                if (composer.shouldExecute(skipFlag, needsCompose)) {
                    val horizontal = Alignment.Companion.CenterHorizontally
                    // The column lays out its children with a gap of 12 between them and centers
                    // them horizontally.
                    val columnPolicy: ColumnMeasurePolicy =
                        ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(12f), horizontal, composer, 54)
                    // The key hash and the locals are read before the node is started, so they
                    // describe the column's own position in the composition.
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals: PersistentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val companion = Modifier.Companion
                    // The column takes a bare Modifier, so its size comes only from its children.
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // On the first composition the node is created. On later passes the existing
                    // node is reused, and the setters below update it only when a value has
                    // changed.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Stack.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Stack.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Stack.set_impl(composer, columnKeyHash, setKeyHash)
                    val assertOnDeactivated = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Stack.reconcile_impl(composer, assertOnDeactivated)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Stack.set_impl(composer, columnModifier, setModifier)
                    val size = avatarSize
                    // The ring is 8 larger than the avatar. Example: with avatarSize 96 the ring
                    // is 104 across; after the 4 padding on each side, the inner area is 96, which
                    // is exactly the circle's size.
                    val ringSize = SizeKt.size_3ABfNKs(companion, 8 + size)
                    val shape: RoundedCornerShape = RoundedCornerShapeKt.CircleShape
                    // The 3-wide circular border is applied before the padding, so it sits on the
                    // outer edge of the ring, and the padding insets the content.
                    val ringModifier =
                        OffsetKt.padding_3ABfNKs(ImageKt.border_xT4_qwU(ringSize, 3f, borderColor, shape), 4f)
                    val center: BiasAlignment = Alignment.Companion.Center
                    // The ring box centers its single child and does not pass its minimum
                    // constraints on to it.
                    val ringPolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
                    val ringKeyHash = composer.compositeKeyHashCode.hashCode()
                    val ringLocals = composer.currentCompositionLocalScope()
                    val ringMaterialized = AbsoluteAlignment.materializeModifier(composer, ringModifier)
                    // This opens the ring box nested inside the column; it stays open until the
                    // second end(true) below.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, ringPolicy, setMeasurePolicy)
                    Stack.set_impl(composer, ringLocals, setLocals)
                    `SVG$Unit$EnumUnboxingLocalUtility`.m(ringKeyHash, composer, setKeyHash, composer, assertOnDeactivated)
                    Stack.set_impl(composer, ringMaterialized, setModifier)
                    // Size, then clip, then background: the fill is drawn after the circular clip,
                    // so the rectangle shape passed to background still comes out round.
                    val circleModifier = ImageKt.background_bw27NRU(
                        ClipKt.clip(SizeKt.size_3ABfNKs(companion, size), shape),
                        ColorKt.Color(4282006074L),
                        ColorKt.RectangleShape
                    )
                    val circlePolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
                    val circleKeyHash = composer.compositeKeyHashCode.hashCode()
                    val circleLocals = composer.currentCompositionLocalScope()
                    val circleMaterialized = AbsoluteAlignment.materializeModifier(composer, circleModifier)
                    // This opens the circle box nested inside the ring box; the plus text becomes
                    // its only child.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, circlePolicy, setMeasurePolicy)
                    Stack.set_impl(composer, circleLocals, setLocals)
                    `SVG$Unit$EnumUnboxingLocalUtility`.m(circleKeyHash, composer, setKeyHash, composer, assertOnDeactivated)
                    Stack.set_impl(composer, circleMaterialized, setModifier)
                    // The plus glyph is 36 sp in light weight, white at 70 percent alpha, and
                    // centered by the circle's box policy.
                    val plusSize = Dimension.getSp(36)
                    val plusWeight = FontWeight.Light
                    val white = Color.White
                    TextKt.Text__4IGK_g(
                        "+", null, Color.`copy_wmQWz5c$default`(0.7f, white), plusSize, plusWeight, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, 200070, 0, 131026
                    )
                    // The first end closes the circle box and the second closes the ring box. The
                    // column stays open for the label and the spacer.
                    composer.end(true)
                    composer.end(true)
                    // The label text comes from the profiles_new string resource, so it follows
                    // the device locale.
                    val label = DpKt.stringResource(R.string.profiles_new, composer)
                    // The label starts from the theme's bodyLarge style, read from
                    // LocalTypography. The explicit white color and Medium weight passed below
                    // override it.
                    val bodyLarge: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                    TextKt.Text__4IGK_g(
                        label, null, white, 0L, FontWeight.Medium, null, 0L, TextAlign(3), 0L, 0, false,
                        0, 0, null, bodyLarge, composer, 196992, 0, 64986
                    )
                    // Because the column spaces its children by 12, the space after the label is
                    // 12 plus this 16-high spacer.
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 16f))
                    // This closes the column opened at startReusableNode above; it is the last
                    // open node.
                    composer.end(true)
                } else {
                    // Skipping leaves the whole group, including all nested nodes, as it was.
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // This branch applies the same changed-flag test as variant 0, with the same
                // outcome for each value.
                val needsCompose = (changed and 0x11) != 16
                val skipFlag = changed and 1
                if (composer.shouldExecute(skipFlag, needsCompose)) {
                    val horizontal = Alignment.Companion.CenterHorizontally
                    val columnPolicy: ColumnMeasurePolicy =
                        ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(12f), horizontal, composer, 54)
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals: PersistentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val companion = Modifier.Companion
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, companion)
                    // The same node constructor is used for the column, the ring and the circle,
                    // so all three are generic layout nodes that differ only in policy and
                    // modifier.
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    // The order of the setters here matches variant 0, so nodes reused across
                    // recompositions are updated in the same way.
                    Stack.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Stack.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Stack.set_impl(composer, columnKeyHash, setKeyHash)
                    val assertOnDeactivated = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Stack.reconcile_impl(composer, assertOnDeactivated)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Stack.set_impl(composer, columnModifier, setModifier)
                    val size = avatarSize
                    // The ring size is avatarSize plus 8, as above, so a change to avatarSize
                    // resizes the ring and the circle together.
                    val ringSize = SizeKt.size_3ABfNKs(companion, 8 + size)
                    val shape: RoundedCornerShape = RoundedCornerShapeKt.CircleShape
                    val ringModifier =
                        OffsetKt.padding_3ABfNKs(ImageKt.border_xT4_qwU(ringSize, 3f, borderColor, shape), 4f)
                    val center: BiasAlignment = Alignment.Companion.Center
                    val ringPolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
                    val ringKeyHash = composer.compositeKeyHashCode.hashCode()
                    val ringLocals = composer.currentCompositionLocalScope()
                    val ringMaterialized = AbsoluteAlignment.materializeModifier(composer, ringModifier)
                    // This opens the ring box inside the column.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, ringPolicy, setMeasurePolicy)
                    Stack.set_impl(composer, ringLocals, setLocals)
                    `SVG$Unit$EnumUnboxingLocalUtility`.m(ringKeyHash, composer, setKeyHash, composer, assertOnDeactivated)
                    Stack.set_impl(composer, ringMaterialized, setModifier)
                    // The inner circle is clipped and filled the same way as in variant 0.
                    val circleModifier = ImageKt.background_bw27NRU(
                        ClipKt.clip(SizeKt.size_3ABfNKs(companion, size), shape),
                        ColorKt.Color(4282006074L),
                        ColorKt.RectangleShape
                    )
                    val circlePolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
                    val circleKeyHash = composer.compositeKeyHashCode.hashCode()
                    val circleLocals = composer.currentCompositionLocalScope()
                    val circleMaterialized = AbsoluteAlignment.materializeModifier(composer, circleModifier)
                    // This opens the circle box inside the ring.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, circlePolicy, setMeasurePolicy)
                    Stack.set_impl(composer, circleLocals, setLocals)
                    `SVG$Unit$EnumUnboxingLocalUtility`.m(circleKeyHash, composer, setKeyHash, composer, assertOnDeactivated)
                    Stack.set_impl(composer, circleMaterialized, setModifier)
                    val plusSize = Dimension.getSp(36)
                    val plusWeight = FontWeight.Light
                    val white = Color.White
                    // The plus glyph uses the same faded white as in variant 0.
                    TextKt.Text__4IGK_g(
                        "+", null, Color.`copy_wmQWz5c$default`(0.7f, white), plusSize, plusWeight, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, 200070, 0, 131026
                    )
                    // These two ends close the circle and then the ring, in that order.
                    composer.end(true)
                    composer.end(true)
                    val label = DpKt.stringResource(R.string.profiles_new, composer)
                    val bodyLarge: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                    // The label is drawn in white with Medium weight on top of the bodyLarge
                    // style.
                    TextKt.Text__4IGK_g(
                        label, null, white, 0L, FontWeight.Medium, null, 0L, TextAlign(3), 0L, 0, false,
                        0, 0, null, bodyLarge, composer, 196992, 0, 64986
                    )
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 16f))
                    // This closes the column. It must come after the spacer, or the spacer would
                    // land outside the tile.
                    composer.end(true)
                } else {
                    // When the flags allow skipping, the group is skipped here as well.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
