/*
 * Composes one of six UI pieces chosen by a variant number that each public constructor fixes. The
 * private constructor stores all arguments in seven shared untyped fields, and invoke casts them
 * back according to the variant, so a field's meaning depends on which constructor built the
 * object. Every branch follows the same pattern: check shouldExecute, remember callback lambdas
 * keyed on the inputs they capture, then call the shared composable, or else skip the whole group.
 */
package app.selvivia.androidtv.ui.components

import android.content.Context

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.BasicTextFieldKt
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stack
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusTraversalKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.DpKt
import androidx.tv.material3.`SurfaceClickableUtilsKt$$ExternalSyntheticLambda1`
import androidx.tv.material3.`SurfaceSelectableUtilsKt$$ExternalSyntheticLambda0`
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.`SelviViaAppKt$$ExternalSyntheticLambda105`
import app.selvivia.androidtv.ui.`SelviViaAppKt$$ExternalSyntheticLambda5`
import app.selvivia.androidtv.ui.`SelviViaAppKt$$ExternalSyntheticLambda87`
import app.selvivia.androidtv.ui.focus.`InitialFocusKt$$ExternalSyntheticLambda2`
import app.selvivia.androidtv.ui.screens.ProfileWizardScreenKt
import app.selvivia.androidtv.ui.screens.search.`VoiceSearchKt$$ExternalSyntheticLambda3`
import app.selvivia.androidtv.ui.screens.settings.ProfileSettingsPaneKt
import app.selvivia.androidtv.ui.screens.settings.`ProfileSettingsPaneKt$$ExternalSyntheticLambda1`
import app.selvivia.androidtv.ui.screens.settings.SettingRowKt
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.shell.`AppShellKt$$ExternalSyntheticLambda1`
import app.selvivia.androidtv.ui.theme.GlassTokens

import coil.compose.`UtilsKt$$ExternalSyntheticLambda2`
import coil.size.Dimension

/**
 * Composable item content shared by several screens:
 * 0 - trailing action chip of a filter row,
 * 1 - titled text field on a glass surface,
 * 2 - "refresh catalogs" setting row,
 * 3 - option picker row,
 * 4 - "remove device" profile setting row,
 * 5 - e-mail entry step of the profile editor.
 */
@Suppress("UNCHECKED_CAST")
class FilterChipRowItemContent private constructor(
    private val variant: Int,
    private val focusTarget: Any?,
    private val onAction: Function0<*>?,
    private val payload: Any?,
    private val subject: Any?,
    private val handler: Any?,
    private val state: Any?
) : Function3<Any, GapComposer, Int, Unit> {

    /**
     * Settings-row variant 2: model goes to subject, context to handler, onFocused to payload and
     * focusKeyState to state.
     */
    constructor(
        focusRequester: FocusRequester?,
        model: SettingsViewModel?,
        context: Context?,
        onAction: Function0<*>?,
        onFocused: Function1<*, *>?,
        focusKeyState: MutableState<*>?
    ) : this(2, focusRequester, onAction, onFocused, model, context, focusKeyState)

    /**
     * Variant 0: icon is stored in payload, the chip's own requester in subject, onFocused in
     * handler and selectedState in state; selectedState must be non-null and hold a Boolean when
     * invoked.
     */
    constructor(
        focusRequester: FocusRequester?,
        onAction: Function0<*>?,
        icon: ImageVector?,
        chipFocusRequester: FocusRequester?,
        onFocused: Function0<*>?,
        selectedState: MutableState<*>?
    ) : this(0, focusRequester, onAction, icon, chipFocusRequester, onFocused, selectedState)

    /**
     * Variant 3: label goes to subject, selection to payload and options to state; selection and
     * options must be non-null, as invoke casts them to non-null types.
     */
    constructor(
        label: String?,
        selection: Set<*>?,
        onAction: Function0<*>?,
        focusRequester: FocusRequester?,
        options: List<*>?,
        onFocused: Function0<*>?
    ) : this(3, focusRequester, onAction, selection, label, onFocused, options)

    /**
     * Variant 1: placeholder goes to payload, title to subject, content to handler, textState to
     * state and onDone to onAction; textState must be non-null and hold a String.
     */
    constructor(
        title: String?,
        content: Function2<*, *, *>?,
        onDone: Function0<*>?,
        focusRequester: FocusRequester?,
        textState: MutableState<*>?,
        placeholder: String?
    ) : this(1, focusRequester, onDone, placeholder, title, content, textState)

    /**
     * Variant 5 puts the keyboard controller in focusTarget, hint in handler, onSubmit in subject,
     * invalidState in payload and valueState in state; both states must be non-null.
     */
    constructor(
        onValueChanged: Function0<*>?,
        keyboardController: SoftwareKeyboardController?,
        onSubmit: Function1<*, *>?,
        hint: String?,
        valueState: MutableState<*>?,
        invalidState: MutableState<*>?
    ) : this(5, keyboardController, onValueChanged, invalidState, onSubmit, hint, valueState)

    /**
     * Variant 4: fallbackRequester goes to subject, confirmState to payload, focusKeyState to
     * state and onFocused to handler.
     */
    constructor(
        onAction: Function0<*>?,
        onFocused: Function1<*, *>?,
        focusRequester: FocusRequester?,
        fallbackRequester: FocusRequester?,
        focusKeyState: MutableState<*>?,
        confirmState: MutableState<*>?
    ) : this(4, focusRequester, onAction, confirmState, fallbackRequester, onFocused, focusKeyState)

    /**
     * Dispatches on variant; any value other than 0 to 4 falls through to the e-mail step, which
     * only the constructor taking a keyboard controller produces.
     */
    override fun invoke(scope: Any, composer: GapComposer, changed: Int) {
        when (variant) {
            0 -> {
                val focusRequester = focusTarget as FocusRequester?
                val icon = payload as ImageVector?
                val chipFocusRequester = subject as FocusRequester?
                val onFocused = handler as Function0<*>?
                val selectedState = state as State<*>
                // The second argument is false only when (changed and 0x11) equals 16: changed =
                // 16 gives false, changed = 17 or 0 gives true; when shouldExecute declines, the
                // group is skipped whole, and the other branches use the same check.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // True when no requester was supplied; it is both a remember key and an
                    // argument of the focus-properties lambda.
                    val noFocusTarget = focusRequester == null
                    composer.startReplaceGroup(-692992424)
                    // Joined with the non-short-circuit or so all four comparisons record their
                    // slots every time; a change in focusRequester or in its nullness rebuilds the
                    // lambda.
                    val invalid = composer.changed(true) or composer.changed(noFocusTarget) or
                        composer.changed(null) or composer.changed(focusRequester)
                    var focusProperties = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (invalid || focusProperties === empty) {
                        focusProperties = `SurfaceSelectableUtilsKt$$ExternalSyntheticLambda0`(
                            true, noFocusTarget, focusRequester, 2
                        )
                        composer.updateRememberedValue(focusProperties)
                    }
                    val modifier = FocusTraversalKt.focusProperties(
                        Modifier.Companion, focusProperties as Function1<*, *>
                    )
                    // Closes the replace group opened before the remember, keeping its slots
                    // grouped apart from the chip's.
                    composer.end(false)
                    // Read during composition, so a new value in selectedState recomposes this
                    // chip; a value that is not a Boolean throws here.
                    val selected = selectedState.value as Boolean
                    val changedFocus = composer.changed(onFocused)
                    var onFocusedAction = composer.rememberedValue()
                    // Rebuilt only when onFocused differs from the last composition; otherwise the
                    // chip keeps the same callback object.
                    if (changedFocus || onFocusedAction === empty) {
                        onFocusedAction = `SurfaceClickableUtilsKt$$ExternalSyntheticLambda1`(onFocused, 6)
                        composer.updateRememberedValue(onFocusedAction)
                    }
                    // The chip gets an empty label, onAction as its click action, the
                    // focus-properties modifier, the icon, the selection read above, the chip
                    // requester and the remembered focus callback.
                    ChipKt.Chip_TO28Dkk(
                        "", false, onAction, modifier, icon, null, null, selected, chipFocusRequester,
                        onFocusedAction as Function0<*>, null, false, null, composer, 54, 0, 7264
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val title = subject as String?
                val content = handler as Function2<Any?, Any?, Any?>?
                val focusRequester = focusTarget as FocusRequester?
                val textState = state as MutableState<*>
                val placeholder = payload as String?
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val companion = Modifier.Companion
                    // The column spans the full width inside GlassTokens.CardPadding and spaces
                    // its children 16 apart.
                    val columnModifier = OffsetKt.padding_3ABfNKs(
                        SizeKt.fillMaxWidth(companion, 1.0f), GlassTokens.CardPadding
                    )
                    val gap = 16f
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.spacedBy_0680j_4(gap), Alignment.Companion.Start, composer, 6
                    )
                    // The key hash, composition locals and materialized modifier are read before
                    // the node is started and written into it below.
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val materializedColumn = AbsoluteAlignment.materializeModifier(composer, columnModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // Column node
                    composer.startReusableNode()
                    // The first composition creates the layout node, later ones reuse the node
                    // already in the slot table, and the set_impl calls that follow write the
                    // policy, locals, hash and modifier into it.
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
                    Stack.set_impl(composer, columnHash, setKeyHash)
                    val deactivatedAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Stack.reconcile_impl(composer, deactivatedAssertion)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Stack.set_impl(composer, materializedColumn, setModifier)
                    // A null, empty or whitespace-only title emits no text; e.g. "  " is blank and
                    // skipped.
                    if (title != null && !title.isBlank()) {
                        // Each branch opens its own group key, with the else branch emitting an
                        // empty group, so switching between a shown and a hidden title replaces
                        // the group instead of reusing mismatched slots.
                        composer.startReplaceGroup(164423107)
                        val titleColor = Color.White
                        val titleLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).titleLarge
                        TextKt.Text__4IGK_g(
                            title, null, titleColor, 0L, FontWeight.Bold, null, 0L, null, 0L, 0, false, 0, 0,
                            null, titleLarge, composer, 196992, 0, 65498
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(164688064)
                        composer.end(false)
                    }
                    // Optional extra content is composed between the title and the field, called
                    // with the current composer and flags 0.
                    if (content != null) {
                        composer.startReplaceGroup(164774182)
                        content.invoke(composer, 0)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(164829920)
                        composer.end(false)
                    }
                    composer.startReplaceGroup(165203904)
                    composer.end(false)
                    // The field is a full-width row 48 high with the glass field fill, a hairline
                    // ghost border and corners rounded by GlassTokens.RowRadius, padded 16
                    // horizontally.
                    val fieldModifier = SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 48f)
                    val fieldFill = GlassTokens.FieldFill
                    val rowRadius = GlassTokens.RowRadius
                    val boxModifier = OffsetKt.`padding_VpY3zN4$default`(
                        ImageKt.border_xT4_qwU(
                            ImageKt.background_bw27NRU(
                                fieldModifier, fieldFill, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(rowRadius)
                            ),
                            GlassTokens.HairlineWidth,
                            GlassTokens.GhostBorder,
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(rowRadius)
                        ),
                        gap,
                        0.0f,
                        2
                    )
                    // Content sits vertically centred at the start edge of the box.
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.CenterStart, false)
                    val boxHash = composer.compositeKeyHashCode.hashCode()
                    val boxLocals = composer.currentCompositionLocalScope()
                    val materializedBox = AbsoluteAlignment.materializeModifier(composer, boxModifier)
                    // Box node holding the text field
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, boxPolicy, setMeasurePolicy)
                    Stack.set_impl(composer, boxLocals, setLocals)
                    Stack.set_impl(composer, boxHash, setKeyHash)
                    Stack.reconcile_impl(composer, deactivatedAssertion)
                    Stack.set_impl(composer, materializedBox, setModifier)
                    // textState must hold a String, which the field displays.
                    val text = textState.value as String
                    val textColor = Color.White
                    // White text sized by Dimension.getSp(18); the cursor brush uses the same
                    // white.
                    val style = TextStyle(textColor, Dimension.getSp(18), null, 0L, null, 0, 0L, 16777212)
                    val cursorBrush = SolidColor(textColor)
                    val keyboardOptions = KeyboardOptions(2, 7, 118)
                    val onDone = onAction
                    val changedDone = composer.changed(onDone)
                    var doneAction = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    // The done action is rebuilt only when onDone changes, then passed to
                    // KeyboardActions as its first action.
                    if (changedDone || doneAction === empty) {
                        doneAction = `SelviViaAppKt$$ExternalSyntheticLambda87`(onDone, 9)
                        composer.updateRememberedValue(doneAction)
                    }
                    val keyboardActions = KeyboardActions(doneAction as Function1<*, *>, null, null, 62)
                    // The focusRequester is attached to the text field itself, so requesting it
                    // focuses the input rather than the card.
                    val textFieldModifier = FocusTraversalKt.focusRequester(
                        SizeKt.fillMaxWidth(companion, 1.0f), focusRequester
                    )
                    // Keyed on the constant 30, which never differs between compositions, so the
                    // value-change lambda is made once per slot and keeps the textState it
                    // captured first.
                    val changedKey = composer.changed(30)
                    var onValueChange = composer.rememberedValue()
                    if (changedKey || onValueChange === empty) {
                        onValueChange = `InitialFocusKt$$ExternalSyntheticLambda2`(textState, 8)
                        composer.updateRememberedValue(onValueChange)
                    }
                    // The placeholder lambda captures both placeholder and textState.
                    BasicTextFieldKt.BasicTextField(
                        text, onValueChange as Function1<*, *>, textFieldModifier, true, style, keyboardOptions,
                        keyboardActions, true, 0, 0, null, null, cursorBrush,
                        Expect_jvmKt.rememberComposableLambda(
                            1079096613, composer,
                            `TextInputDialogKt$$ExternalSyntheticLambda7`(placeholder, textState, 0)
                        ),
                        composer, 102432768, 15888
                    )
                    // Closes the box node; the empty group follows, then the final end(true)
                    // closes the column node, so node starts and ends stay balanced.
                    composer.end(true)
                    composer.startReplaceGroup(167983488)
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val focusRequester = focusTarget as FocusRequester?
                val model = subject as SettingsViewModel?
                val context = handler as Context?
                val onFocused = payload as Function1<*, *>?
                val focusKeyState = state as State<*>
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val title = DpKt.stringResource(R.string.catalogs_refresh_now, composer)
                    val description = DpKt.stringResource(R.string.catalogs_refresh_now_desc, composer)
                    // Only the row whose key sits in focusKeyState gets the requester:
                    // "refresh_now" attaches focusRequester, while any other value, including
                    // null, attaches none.
                    val rowFocusRequester =
                        if ((focusKeyState.value as String?) != "refresh_now") null else focusRequester
                    // changedInstance compares model and context by instance, so the click lambda
                    // is rebuilt when either object is replaced.
                    val invalid = composer.changedInstance(model) or composer.changedInstance(context)
                    var onClick = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (invalid || onClick === empty) {
                        onClick = `AppShellKt$$ExternalSyntheticLambda1`(model, 4, context)
                        composer.updateRememberedValue(onClick)
                    }
                    // The focus callback is rebuilt only when onFocused changes.
                    val changedFocus = composer.changed(onFocused)
                    var onFocus = composer.rememberedValue()
                    if (changedFocus || onFocus === empty) {
                        onFocus = `SelviViaAppKt$$ExternalSyntheticLambda105`(12, onFocused)
                        composer.updateRememberedValue(onFocus)
                    }
                    // onAction is passed to the row separately from the remembered click lambda.
                    SettingRowKt.SettingRow(
                        title, "", onClick as Function0<*>, null, description, rowFocusRequester, onAction,
                        onFocus as Function0<*>, false, true, null, false, composer, 805306416, 0, 3336
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                // selection and options are cast to non-null types, so a null for either throws
                // before any check.
                val label = subject as String?
                val selection = payload as Set<*>
                val focusRequester = focusTarget as FocusRequester?
                val options = state as List<*>
                val onFocused = handler as Function0<*>?
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Only emptiness reaches the picker row: an empty selection with three options
                    // gives noneSelected = true and noOptions = false.
                    val noneSelected = selection.isEmpty()
                    val noOptions = options.isEmpty()
                    SettingRowKt.OptionPickerRow(
                        label, noneSelected, onAction, null, null, focusRequester, true, noOptions, onFocused, true,
                        composer, 14155776, 6, 56
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                val onFocused = handler as Function1<*, *>?
                val focusRequester = focusTarget as FocusRequester?
                val fallbackRequester = subject as FocusRequester?
                val focusKeyState = state as MutableState<*>?
                val confirmState = payload as MutableState<*>?
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val title = DpKt.stringResource(R.string.edit_profile_remove_device, composer)
                    val description = DpKt.stringResource(R.string.settings_profile_remove_desc, composer)
                    // The requester is resolved from both requesters and focusKeyState for the key
                    // "remove".
                    val rowFocusRequester = ProfileSettingsPaneKt.`ProfileSettingsPane$requesterFor$default`(
                        focusRequester, fallbackRequester, focusKeyState, "remove"
                    )
                    var onClick = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    // No input is compared here, so the click lambda is created once per slot and
                    // keeps the confirmState it captured first.
                    if (onClick === empty) {
                        onClick = `VoiceSearchKt$$ExternalSyntheticLambda3`(confirmState, 22)
                        composer.updateRememberedValue(onClick)
                    }
                    val changedFocus = composer.changed(onFocused)
                    var onFocus = composer.rememberedValue()
                    if (changedFocus || onFocus === empty) {
                        onFocus = `ProfileSettingsPaneKt$$ExternalSyntheticLambda1`(21, onFocused)
                        composer.updateRememberedValue(onFocus)
                    }
                    SettingRowKt.SettingRow(
                        title, "", onClick as Function0<*>, null, description, rowFocusRequester, onAction,
                        onFocus as Function0<*>, false, true, null, true, composer, 805306800, 48, 1288
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // In this variant handler holds the hint, which becomes the error text unless the
                // address is marked invalid.
                val keyboardController = focusTarget as SoftwareKeyboardController?
                val onSubmit = subject as Function1<*, *>?
                var errorText = handler as String?
                val valueState = state as State<*>
                val invalidState = payload as State<*>
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // valueState must hold a TextFieldValue and invalidState a Boolean, or the
                    // casts here throw.
                    val value = valueState.value as TextFieldValue
                    val onValueChanged = onAction
                    val changedValue = composer.changed(onValueChanged)
                    var onValueChange = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    // Keyed only on onValueChanged; valueState and invalidState are captured but
                    // not compared, so the lambda keeps the states it was first built with.
                    if (changedValue || onValueChange === empty) {
                        onValueChange = `UtilsKt$$ExternalSyntheticLambda2`(onValueChanged, valueState, invalidState, 8)
                        composer.updateRememberedValue(onValueChange)
                    }
                    val keyboardOptions = KeyboardOptions(0, 6, 112)
                    // The submit lambda captures the controller, onSubmit and both states, and is
                    // rebuilt when the controller or onSubmit changes.
                    val invalid = composer.changed(keyboardController) or composer.changed(onSubmit)
                    var onDone = composer.rememberedValue()
                    if (invalid || onDone === empty) {
                        val submit = `SelviViaAppKt$$ExternalSyntheticLambda5`(
                            keyboardController, onSubmit, valueState, invalidState, 14
                        )
                        // Stored before being assigned to onDone, so the next composition reads
                        // the same object from this slot.
                        composer.updateRememberedValue(submit)
                        onDone = submit
                    }
                    val modifier = SizeKt.width_3ABfNKs(Modifier.Companion, ProfileSettingsPaneKt.ProfileFieldWidth)
                    // When invalidState is true the hint is replaced by the
                    // profile_wizard_email_invalid string; with hint "x" and invalidState false,
                    // TextStep gets "x".
                    if (invalidState.value as Boolean) {
                        // The branches use distinct group keys because only this one calls the
                        // composable stringResource, so toggling invalidState replaces the group.
                        composer.startReplaceGroup(909659164)
                        errorText = DpKt.stringResource(R.string.profile_wizard_email_invalid, composer)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(909661010)
                        composer.end(false)
                    }
                    // TextStep also receives the profile_wizard_email_entry_link string, read on
                    // every run.
                    ProfileWizardScreenKt.TextStep(
                        value, onValueChange as Function1<*, *>, keyboardOptions, onDone as Function0<*>, modifier,
                        errorText, DpKt.stringResource(R.string.profile_wizard_email_entry_link, composer), composer,
                        24960, 0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
