/*
 * Draws the content of one profile tile: a column, centered and spaced 12 apart, with a bordered
 * circular avatar above the profile name. invoke builds two layout nodes in turn, the column and
 * then a box inside it. For each node it opens a reusable node, sets the measure policy,
 * composition locals, key hash and modifier, and closes it with end(true). When the change bits
 * show nothing changed, invoke skips the whole body.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.border_xT4_qwU
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding_3ABfNKs
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.tv.material3.LocalTypography
import androidx.tv.material3.Text__4IGK_g
import androidx.tv.material3.Typography

import app.selvivia.androidtv.domain.model.Profile

import com.caverock.androidsvg.SVG

/** Surface content: the profile's avatar inside a circular border, with the profile name below it. */
class ProfileAvatarContent(
    private val size: Float,
    private val borderColor: Long,
    private val profile: Profile,
) : (BoxScope, GapComposer, Int) -> Unit {
    override fun invoke(scope: BoxScope, composer: GapComposer, intValue: Int) {
        // The body can only be skipped when the bits under 0x11 equal exactly 16. For example,
        // intValue 16 gives false, while 17 or 0 gives true.
        val parametersChanged = (intValue and 0x11) != 16
        // Bit 0 is passed on separately, so a forced call still runs when the inputs are
        // unchanged.
        val forceFlag = intValue and 1
        val applier = composer.applier
        if (composer.shouldExecute(forceFlag, parametersChanged)) {
            val horizontal = Alignment.CenterHorizontally
            val policy = columnMeasurePolicy(Arrangement.spacedBy_0680j_4(12f), horizontal, composer, 54)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val map = composer.currentCompositionLocalScope()
            val companion = Modifier
            val modifier = AbsoluteAlignment.materializeModifier(composer, companion)
            val constructor = ComposeUiNode.Companion.Constructor
            // The existing node is reused on recomposition, and a new one is created only while
            // inserting new content.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            // The column's node properties are applied in this order, and the box below repeats
            // the same sequence.
            Stack.set_impl(composer, policy, setMeasurePolicy)
            val setCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            Stack.set_impl(composer, map, setCompositionLocals)
            val integer: Int = hashCode
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            Stack.set_impl(composer, integer, setCompositeKeyHash)
            val applyOnDeactivated = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
            Stack.reconcile_impl(composer, applyOnDeactivated)
            val setModifier = ComposeUiNode.Companion.SetModifier
            Stack.set_impl(composer, modifier, setModifier)
            // For example, size 80 gives an 88 box: the 3-wide circular border sits inside it, and
            // the 4 padding on each side leaves 80 for the avatar.
            val modifier1 = size_3ABfNKs(companion, 8 + size)
            val shape: RoundedCornerShape = CircleShape
            val modifier2 = padding_3ABfNKs(border_xT4_qwU(modifier1, 3f, borderColor, shape), 4f)
            // The avatar is centered in the padded box, and the box's minimum constraints are not
            // passed down to it.
            val policy1 = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
            val hashCode1 = composer.compositeKeyHashCode.hashCode()
            val map1 = composer.currentCompositionLocalScope()
            val modifier3 = AbsoluteAlignment.materializeModifier(composer, modifier2)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Stack.set_impl(composer, policy1, setMeasurePolicy)
            Stack.set_impl(composer, map1, setCompositionLocals)
            SVG.Unit.EnumUnboxingLocalUtility.m(hashCode1, composer, setCompositeKeyHash, composer, applyOnDeactivated)
            Stack.set_impl(composer, modifier3, setModifier)
            // The avatar is given the unpadded size so that it fills the space left inside the
            // border.
            Avatar_osbwsH8(profile.name, profile.id.hashCode(), size, null, profile.avatarKey,
                    profile.avatarColor, composer, 384)
            // Closing the box here makes the name text below the column's second child instead of
            // part of the box.
            composer.end(true)
            val name = profile.name
            // The name's style is read from the theme typography in scope rather than fixed here.
            val bodyLarge = (composer.consume(LocalTypography) as Typography).bodyLarge
            Text__4IGK_g(name, null, Color.White, 0L, FontWeight.Medium, null, 0L, TextAlign(3), 0L, 0,
                    false, 0, 0, null, bodyLarge, composer, 196992, 0, 64986)
            // Closes the column node that was opened at the start of the body.
            composer.end(true)
        } else {
            // Nothing changed, so the nodes already emitted are kept as they are.
            composer.skipToGroupEnd()
        }
    }
}
