/*
 * Holds seven composable bodies behind one invoke, picked by classId. Each one takes the composer
 * as its first argument. Branches 0, 1 and 5 call a message or star-rating composable with fixed
 * changed flags. Branches 2 to 4 draw text in the captured color at 0.6 alpha. The last branch
 * draws a cursor handle, optionally inside a box sized from packedValue. The constructors only
 * store a string or a Modifier, packedValue and classId. The second constructor always picks the
 * cursor-handle branch.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.tv.material3.TextKt

import app.selvivia.androidtv.ui.screens.board.BoardScreenKt
import app.selvivia.androidtv.ui.takeover.EpisodesTakeoverContentKt

class GridScreenKtExternalSyntheticLambda2 : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int
    @JvmField val argument: Any?
    @JvmField val packedValue: Long

    /**
     * The first Int is discarded, so this behaves exactly like the three-argument constructor.
     */
    constructor(ignored: Int, classId: Int, packedValue: Long, text: String) {
        this.classId = classId
        this.argument = text
        this.packedValue = packedValue
    }

    constructor(packedValue: Long, modifier: Modifier) {
        // ClassId 6 sends invoke to the else branch, which is the only one that reads argument as
        // a Modifier.
        this.classId = 6
        this.packedValue = packedValue
        this.argument = modifier
    }

    constructor(text: String, packedValue: Long, classId: Int) {
        this.classId = classId
        this.argument = text
        this.packedValue = packedValue
    }

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        when (classId) {
            0 -> {
                val str = argument as String
                val composer = obj as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(1)
                GridScreenKt.CenteredMessage_RPmYEkk(str, packedValue, composer, updateChangedFlags)
            }
            1 -> {
                val str2 = argument as String
                val composer = obj as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(1)
                BoardScreenKt.CenteredMessage_RPmYEkk(str2, packedValue, composer, updateChangedFlags)
            }
            2 -> {
                val text = argument as String
                val composer = obj as GapComposer
                val changed = obj2 as Int
                // The body runs when shouldExecute allows it, based on the low bit of changed and
                // on whether the two low bits differ from 2. Otherwise skipToGroupEnd keeps the
                // earlier output.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text__4IGK_g(
                        text, null, Color.`copy_wmQWz5c$default`(0.6f, packedValue), 0L, null, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val text2 = argument as String
                val composer = obj as GapComposer
                val changed = obj2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text__4IGK_g(
                        text2, null, Color.`copy_wmQWz5c$default`(0.6f, packedValue), 0L, null, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                val text3 = argument as String
                val composer = obj as GapComposer
                val changed = obj2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text__4IGK_g(
                        text3, null, Color.`copy_wmQWz5c$default`(0.6f, packedValue), 0L, null, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            5 -> {
                val text4 = argument as String
                val composer = obj as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(49)
                // Passes the captured text and packedValue to StarRating with the fixed flags
                // value 49.
                EpisodesTakeoverContentKt.StarRating_RPmYEkk(text4, packedValue, composer, updateChangedFlags)
            }
            else -> {
                val modifier = argument as Modifier
                val composer = obj as GapComposer
                val changed = obj2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val size = packedValue
                    // Both halves NaN: the size is unspecified
                    if (size != 9205357640488583168L) {
                        // This path is taken for a specified size. The Box wrapper is created here
                        // and closed by the two end calls below.
                        composer.startReplaceGroup(-1244013944)
                        // Packed size: width in the high 32 bits, height in the low 32 bits
                        val sizedModifier = SizeKt.`requiredSizeIn_qDBjuR0$default`(
                            modifier,
                            java.lang.Float.intBitsToFloat((size shr 32).toInt()),
                            java.lang.Float.intBitsToFloat((size and 0xffffffffL).toInt()), 0.0f, 0.0f, 12
                        )
                        val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopCenter, false)
                        val hash = composer.compositeKeyHashCode.hashCode()
                        val currentValues = composer.currentCompositionLocalScope()
                        val materialized = AbsoluteAlignment.materializeModifier(composer, sizedModifier)
                        val factory = ComposeUiNode.Companion.Constructor
                        // On first composition a new layout node is created from the factory. On
                        // later passes the existing node is reused.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        // Measure policy, composition locals, key hash and the materialized
                        // modifier are written into the node before its child is emitted.
                        Stack.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Stack.set_impl(composer, currentValues, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Stack.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Stack.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Stack.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                        // The handle is drawn without its own modifier, because the size
                        // constraints sit on the surrounding box.
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(0, 1, composer, null)
                        // Closes the node first, then the replace group opened above. Reversing
                        // this order would unbalance the composer.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1243644858)
                        // With no size given, the caller's modifier goes straight to the handle
                        // and no box is created.
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(0, 0, composer, modifier)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
