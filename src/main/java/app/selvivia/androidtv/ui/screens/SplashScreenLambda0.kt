/*
 * Packs the arguments of several composable calls into one Function2, and the classId field picks
 * which body invoke runs when it is given a composer and a changed-flags argument. Each
 * constructor maps its own parameters onto the shared subject, flag, payload and target fields in
 * its own order, so invoke casts every field back to the type that the matching constructor
 * stored. Ids 0, 2, 3 and 4 forward straight to SplashScreen, AvatarPickerDialog,
 * ContentAdvisoryOverlay and EmailStep. Id 1 builds the addon action dialog inline, and any other
 * id draws the supplied content inside a graphics-layered box, but only when flag is true.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.ui.DeviceState
import app.selvivia.androidtv.ui.components.AvatarPickerDialog
import app.selvivia.androidtv.ui.components.ModalDefaults
import app.selvivia.androidtv.ui.components.PrimaryButton
import app.selvivia.androidtv.ui.player.ContentAdvisoryOverlay
import app.selvivia.androidtv.ui.takeover.TakeoverScaffoldLambda3
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

@Suppress("UNCHECKED_CAST")
class SplashScreenLambda0 private constructor(
    private val classId: Int,
    private val subject: Any?,
    private val flag: Boolean,
    private val payload: Any?,
    private val target: Any?,
) : Function2<Any?, Any?, Any?> {
    /**
     * Id 0 keeps the device state in subject, the click callback in payload and the modifier in
     * target, which is the order case 0 reads them back.
     */
    constructor(state: DeviceState, flag: Boolean, onClick: Function0<Unit>, modifier: Modifier, changed: Int) : this(0, state, flag, onClick, modifier)
    constructor(state: AddonActionState, flag: Boolean, onClose: Function0<Unit>, focusRequester: FocusRequester) : this(1, state, flag, onClose, focusRequester)
    /**
     * Id 2 puts onDismiss in payload and onAvatarSelected in target, and cameFromHome becomes
     * flag; case 2 passes target before payload to restore AvatarPickerDialog's argument order.
     */
    constructor(currentAvatar: String, onAvatarSelected: Function2<Any?, Any?, Unit>, onDismiss: Function0<Unit>, cameFromHome: Boolean, changed: Int) : this(2, currentAvatar, cameFromHome, onDismiss, onAvatarSelected)
    /**
     * Id 4 stores onContinue in payload and onChange in target, so case 4 passes target first as
     * the change callback.
     */
    constructor(email: String, submitting: Boolean, onChange: Function1<String, Unit>, onContinue: Function0<Unit>, changed: Int) : this(4, email, submitting, onContinue, onChange)
    /**
     * Id 5 is the only constructor whose visible flag comes first; the animatable goes into
     * subject, the content lambda into payload and the preview into target.
     */
    constructor(visible: Boolean, animatable: Animatable<*, *>, content: ComposableLambdaImpl, preview: MetaPreview) : this(5, animatable, visible, content, preview)
    /**
     * Although it is declared last, this constructor uses id 3; the label goes into subject and
     * the entries list into payload.
     */
    constructor(alreadyAgreed: Boolean, buttonFocusLabel: String, entries: List<*>, modifier: Modifier, changed: Int) : this(3, buttonFocusLabel, alreadyAgreed, entries, modifier)

    /**
     * Every branch casts composerArg to GapComposer, but only case 1 and the default branch read
     * changedArg. Cases 2, 3 and 4 do not return inside the when; they fall through to the final
     * return Unit.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (classId) {
            0 -> {
                val composer = composerArg as GapComposer
                // Forwards the stored values, and takes its flags from
                // Stack.updateChangedFlags(3073) instead of the caller's changedArg.
                SplashScreen(
                    subject as DeviceState,
                    flag,
                    payload as Function0<Unit>,
                    target as Modifier,
                    composer,
                    Stack.updateChangedFlags(3073),
                )
                return Unit
            }
            1 -> {
                val state = subject as AddonActionState
                val onClose = payload as Function0<Unit>
                val focusRequester = target as FocusRequester
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // The body runs unless the low two changed bits equal 2. For example, changed = 2
                // gives (2 and 3) = 2, so the second argument is false; changed = 3 gives true.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val companion = Modifier.Companion
                    // Fixes the dialog at 450 dp wide, with a rounded background and inner padding
                    // layered on top of that width.
                    val dialogWidth = SizeKt.width_3ABfNKs(companion, 450f)
                    val dialogBackgroundColor = ModalDefaults.dialogBackgroundColor
                    // This 16 is used both as the background corner radius and as the vertical
                    // spacing between column children.
                    val spacing = 16f
                    val dialogBackground = ImageKt.background_bw27NRU(
                        dialogWidth,
                        dialogBackgroundColor,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(spacing),
                    )
                    // This 24 is used both as the dialog's inner padding and as the size of the
                    // loading spinner.
                    val padding = 24f
                    val dialogModifier = OffsetKt.padding_3ABfNKs(dialogBackground, padding)

                    // Outer box holding the dialog content
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val boxKeyHash = composer.compositeKeyHashCode.hashCode()
                    val boxLocals = composer.currentCompositionLocalScope()
                    val boxModifier = AbsoluteAlignment.materializeModifier(composer, dialogModifier)
                    val nodeFactory = ComposeUiNode.Companion.Constructor
                    // A new layout node is created on first insertion and the existing one is
                    // reused on recomposition. Measure policy, locals, key hash and modifier are
                    // then written into it, and the node stays open until the final end(true).
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Stack.set_impl(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Stack.set_impl(composer, boxLocals, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Stack.set_impl(composer, boxKeyHash, setKeyHash)
                    val onDeactivatedAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Stack.reconcile_impl(composer, onDeactivatedAssertion)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Stack.set_impl(composer, boxModifier, setModifier)

                    // Column with the title, status and close button
                    val columnModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                    val horizontal = Alignment.Companion.CenterHorizontally
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.spacedBy_0680j_4(spacing),
                        horizontal,
                        composer,
                        54,
                    )
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnMaterialized = AbsoluteAlignment.materializeModifier(composer, columnModifier)
                    // The column node opens inside the box, so the column must be closed before
                    // the box at the end.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Stack.set_impl(composer, columnLocals, setLocals)
                    Stack.set_impl(composer, columnKeyHash, setKeyHash)
                    Stack.reconcile_impl(composer, onDeactivatedAssertion)
                    Stack.set_impl(composer, columnMaterialized, setModifier)

                    val addonName = state.addonName
                    val localTypography = TypographyKt.LocalTypography
                    // The title uses headlineSmall from LocalTypography in SemiBold, coloured with
                    // the LocalPlayerWhite value.
                    val headlineSmall = (composer.consume(localTypography) as Typography).headlineSmall
                    val weight = FontWeight.SemiBold
                    val localPlayerWhite = LocalPlayerWhite
                    TextKt.Text__4IGK_g(
                        addonName, null, (composer.consume(localPlayerWhite) as Color).value, 0L, weight, null,
                        0L, null, 0L, 0, false, 0, 0, null, headlineSmall, composer, 196608, 0, 65498,
                    )
                    // Each state branch uses its own replace-group key, so a switch from Loading
                    // to Done replaces the children instead of reusing them.
                    if (state is AddonActionState.Loading) {
                        composer.startReplaceGroup(2062906976)
                        val vertical = Alignment.Companion.CenterVertically
                        val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy_0680j_4(12f), vertical, composer, 54)
                        val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocals = composer.currentCompositionLocalScope()
                        val rowModifier = AbsoluteAlignment.materializeModifier(composer, companion)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeFactory)
                        } else {
                            composer.useNode()
                        }
                        Stack.set_impl(composer, rowPolicy, setMeasurePolicy)
                        Stack.set_impl(composer, rowLocals, setLocals)
                        Stack.set_impl(composer, rowKeyHash, setKeyHash)
                        Stack.reconcile_impl(composer, onDeactivatedAssertion)
                        Stack.set_impl(composer, rowModifier, setModifier)
                        // A 24 dp spinner drawn in the player white colour at 80 percent alpha.
                        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                            SizeKt.size_3ABfNKs(companion, padding),
                            Color.`copy_wmQWz5c$default`(0.8f, (composer.consume(localPlayerWhite) as Color).value),
                            0.0f,
                            0L,
                            0,
                            0.0f,
                            composer,
                            6,
                            60,
                        )
                        // The contacting message is formatted with the addon name as its only
                        // argument.
                        val contacting = DpKt.stringResource(
                            R.string.addon_action_contacting,
                            arrayOf<Any?>(state.addonName),
                            composer,
                        )
                        val bodyMedium = (composer.consume(localTypography) as Typography).bodyMedium
                        TextKt.Text__4IGK_g(
                            contacting, null,
                            Color.`copy_wmQWz5c$default`(0.8f, (composer.consume(localPlayerWhite) as Color).value), 0L,
                            null, null, 0L, null, 0L, 0, false, 0, 0, null, bodyMedium, composer, 0, 0, 65530,
                        )
                        // Closes the row node first and then the Loading replace group, the
                        // reverse of the order they were opened.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        // A state that is neither Loading nor Done opens and closes an empty group
                        // and then throws NoWhenBranchMatchedException.
                        if (state !is AddonActionState.Done) {
                            composer.startReplaceGroup(-210551803)
                            composer.end(false)
                            throw NoWhenBranchMatchedException()
                        }
                        composer.startReplaceGroup(2063737249)
                        // The Done branch shows a fixed not-playable message in full-opacity
                        // white, unlike the 80 percent text used while loading.
                        val notPlayable = DpKt.stringResource(R.string.addon_action_not_playable, composer)
                        val bodyMedium = (composer.consume(localTypography) as Typography).bodyMedium
                        TextKt.Text__4IGK_g(
                            notPlayable, null, (composer.consume(localPlayerWhite) as Color).value, 0L, null, null, 0L,
                            null, 0L, 0, false, 0, 0, null, bodyMedium, composer, 0, 0, 65530,
                        )
                        composer.end(false)
                    }
                    // The spacer and Close button appear only when flag is false. The button
                    // receives the stored FocusRequester, so whoever holds that requester can move
                    // focus onto it.
                    if (!flag) {
                        composer.startReplaceGroup(2064026448)
                        OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 8f))
                        PrimaryButton(
                            DpKt.stringResource(R.string.addon_action_close, composer),
                            onClose,
                            null,
                            false,
                            focusRequester,
                            composer,
                            24576,
                        )
                        composer.end(false)
                    } else {
                        // This empty group keeps the group structure balanced when flag toggles.
                        composer.startReplaceGroup(2064332046)
                        composer.end(false)
                    }
                    // Closes the column node and then the outer box node.
                    composer.end(true)
                    composer.end(true)
                } else {
                    // When nothing changed, the previously composed output is kept as it is.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val composer = composerArg as GapComposer
                AvatarPickerDialog(
                    subject as String,
                    target as Function2<Any?, Any?, Unit>,
                    payload as Function0<Unit>,
                    flag,
                    composer,
                    Stack.updateChangedFlags(221617),
                )
            }
            3 -> {
                val composer = composerArg as GapComposer
                ContentAdvisoryOverlay(
                    flag,
                    subject as String,
                    payload as List<*>,
                    target as Modifier,
                    composer,
                    Stack.updateChangedFlags(1),
                )
            }
            4 -> {
                val composer = composerArg as GapComposer
                EmailStep(
                    subject as String,
                    flag,
                    target as Function1<String, Unit>,
                    payload as Function0<Unit>,
                    composer,
                    Stack.updateChangedFlags(1),
                )
            }
            else -> {
                // The default branch serves the id 5 constructor, with the animatable in subject
                // and the preview in target.
                val animatable = subject as Animatable<*, *>
                val content = payload as ComposableLambdaImpl
                val preview = target as MetaPreview
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // When flag is false, only an empty group is emitted, so the box and content
                    // leave the composition.
                    if (flag) {
                        composer.startReplaceGroup(-55443754)
                        val fillModifier = SizeKt.FillWholeMaxSize
                        // The layer block is remembered and rebuilt only when a different
                        // animatable instance arrives or nothing has been stored yet.
                        val changedInstance = composer.changedInstance(animatable)
                        var layerBlock = composer.rememberedValue()
                        if (changedInstance || layerBlock === Composer.Companion.Empty) {
                            layerBlock = TakeoverScaffoldLambda3(animatable, 2)
                            composer.updateRememberedValue(layerBlock)
                        }
                        // The remembered block is applied as a graphics layer over a modifier that
                        // fills the whole maximum size.
                        val layerModifier = ColorKt.graphicsLayer(fillModifier, layerBlock as Function1<Any?, Unit>)
                        val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                        val boxKeyHash = composer.compositeKeyHashCode.hashCode()
                        val boxLocals = composer.currentCompositionLocalScope()
                        val boxModifier = AbsoluteAlignment.materializeModifier(composer, layerModifier)
                        val nodeFactory = ComposeUiNode.Companion.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeFactory)
                        } else {
                            composer.useNode()
                        }
                        Stack.set_impl(composer, boxPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Stack.set_impl(composer, boxLocals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Stack.set_impl(composer, boxKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Stack.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Stack.set_impl(composer, boxModifier, ComposeUiNode.Companion.SetModifier)
                        // The content lambda receives the preview and 0 as its changed flags,
                        // inside the open box.
                        content.invoke(preview, composer, 0)
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-55146805)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
        return Unit
    }
}
