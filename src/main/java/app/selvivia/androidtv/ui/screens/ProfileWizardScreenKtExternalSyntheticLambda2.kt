/*
 * Draws the profile wizard screen as a two-argument Compose function, with classId picking one of
 * two variants. Variant 0 reads the draft avatar colour from uiState, applies the theme tinted
 * with it, and passes the theme a remembered variant 1 built from the same fields as its content.
 * Variant 1 keeps two preview states scoped to the current step and emits a full-size black outer
 * box. That box holds WizardLeftColumn and a padded inner box, where the step ordinal picks which
 * step composable to show. Step callbacks are remembered references to ProfileWizard methods, and
 * the finish step calls onProfileCreated with the created profile.
 */
package app.selvivia.androidtv.ui.screens

import androidx.activity.`OnBackPressedDispatcher$addCallback$1`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stack
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.focus.InitialFocusKtExternalSyntheticLambda2
import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.profilewizard.ProfileWizardUiState
import app.selvivia.androidtv.ui.theme.ThemeKt

/**
 * Composable content of the profile wizard. Variant 0 applies the theme tinted with the chosen
 * avatar colour; the other variant lays out the left column and the current wizard step.
 */
class ProfileWizardScreenKtExternalSyntheticLambda2(
    @JvmField val uiState: State<*>,
    @JvmField val addons: List<*>,
    @JvmField val wizard: ProfileWizard,
    @JvmField val defaultAvatarColor: Long,
    @JvmField val filterPick: MutableState<*>,
    @JvmField val onProfileCreated: Function1<*, *>,
    @JvmField val classId: Int
) : Function2<Any?, Any?, Unit> {

    /**
     * p1 is the active composer and p2 its change mask, as Compose passes them to a composable
     * lambda; classId picks the variant.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // shouldExecute gets the low bit of the mask and whether the two low bits differ
                // from 2. When it declines, the group is skipped and the previous output stays in
                // place.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val state = uiState
                    // The draft colour is stored as a number, so it is turned into a Color through
                    // Color(Long). When no colour has been picked yet, the theme falls back to
                    // white.
                    val avatarColor = (state.value as ProfileWizardUiState).draft.avatarColor
                    // The content lambda is a new instance of this class with classId 1 and the
                    // same fields, wrapped by rememberComposableLambda. Because of this, the body
                    // reads uiState inside the theme and recomposes on its own when the state
                    // changes.
                    ThemeKt.SelviViaTheme_3J_VO9M(
                        if (avatarColor != null) ColorKt.Color(avatarColor.toLong()) else Color.White,
                        Expect_jvmKt.rememberComposableLambda(
                            -1494956616, composer,
                            ProfileWizardScreenKtExternalSyntheticLambda2(
                                state, addons, wizard, defaultAvatarColor, filterPick, onProfileCreated, 1
                            )
                        ),
                        composer, 48, 0
                    )
                } else {
                    // Skipping keeps the theme and everything under it from the previous
                    // composition.
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Variant 1 is the themed body; it only runs as the content of variant 0.
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // This uses the same skip check as variant 0, applied to the change mask this
                // lambda receives from the theme.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val state = uiState
                    // Preview values are reset whenever the wizard step changes.
                    val avatarStepChanged = composer.changed((state.value as ProfileWizardUiState).step.ordinal)
                    // The slot holds a MutableState for the avatar key being previewed. It is
                    // recreated whenever changed() reports a new step ordinal or the slot is still
                    // empty.
                    var previewAvatarKeyValue = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    // For example, moving from step 2 to step 3 makes changed() return true, so a
                    // fresh state holding null replaces the old preview key.
                    if (avatarStepChanged || previewAvatarKeyValue === empty) {
                        previewAvatarKeyValue = Stack.`mutableStateOf$default`(null)
                        composer.updateRememberedValue(previewAvatarKeyValue)
                    }
                    val previewAvatarKey = previewAvatarKeyValue as MutableState<*>
                    // The ordinal is compared a second time because every changed() call uses its
                    // own slot. One comparison cannot guard both remembered values.
                    val colorStepChanged = composer.changed((state.value as ProfileWizardUiState).step.ordinal)
                    var previewColorValue = composer.rememberedValue()
                    // The colour preview follows the same rule as the avatar key: null on the
                    // first composition and after each step change.
                    if (colorStepChanged || previewColorValue === empty) {
                        previewColorValue = Stack.`mutableStateOf$default`(null)
                        composer.updateRememberedValue(previewColorValue)
                    }
                    val previewColor = previewColorValue as MutableState<*>
                    // FillWholeMaxSize is the base for both boxes, so the outer box and the inner
                    // box each take the whole available area.
                    val element = SizeKt.FillWholeMaxSize
                    // The outer box paints a black rectangle behind both the left column and the
                    // step content.
                    val modifier = ImageKt.background_bw27NRU(element, Color.Black, ColorKt.RectangleShape)
                    val alignment = Alignment.Companion.TopStart
                    // Both boxes use TopStart alignment without propagating minimum constraints,
                    // taken from the cached box measure policies.
                    val outerPolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
                    // The key hash, the current composition locals and the materialized modifier
                    // are read before the node starts, so they describe this position in the
                    // composition.
                    val outerKeyHash = composer.compositeKeyHashCode.hashCode()
                    val outerLocals = composer.currentCompositionLocalScope()
                    val outerModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // startReusableNode opens the outer layout node, which must later be closed by
                    // one of the two end(true) calls at the bottom.
                    composer.startReusableNode()
                    // On first composition a new node is created with the ComposeUiNode
                    // constructor; on later passes the existing node is reused.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    // The next calls write the measure policy, resolved locals, key hash and
                    // modifier into the node through the ComposeUiNode setters, each pairing a
                    // value with its setter.
                    Stack.set_impl(composer, outerPolicy, setMeasurePolicy)
                    val setResolvedLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Stack.set_impl(composer, outerLocals, setResolvedLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Stack.set_impl(composer, outerKeyHash, setCompositeKeyHash)
                    val applyOnDeactivated = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    // reconcile_impl applies the deactivated-node assertion to the node before its
                    // modifier is set.
                    Stack.reconcile_impl(composer, applyOnDeactivated)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Stack.set_impl(composer, outerModifier, setModifier)
                    // The left column gets the whole ui state plus the current preview key and
                    // colour. Focus callbacks in the avatar and colour steps can fill in those
                    // previews before a choice is committed.
                    ProfileWizardScreenKt.WizardLeftColumn(
                        state.value as ProfileWizardUiState,
                        previewAvatarKey.value as String?, previewColor.value as Long?, composer, 8
                    )
                    // The inner box covers the full area but is padded on the start side by
                    // RightStart, with zero on the other sides. This leaves the left column
                    // visible beside it.
                    val paddedModifier = OffsetKt.`padding_qDBjuR0$default`(
                        element, ProfileWizardScreenKt.RightStart,
                        0.0f, 0.0f, 0.0f, 14
                    )
                    // A second box node is built the same way as the outer one, using the padded
                    // modifier. As a later child of the outer box, it draws above the left column.
                    val innerPolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
                    val innerKeyHash = composer.compositeKeyHashCode.hashCode()
                    val innerLocals = composer.currentCompositionLocalScope()
                    val innerModifier = AbsoluteAlignment.materializeModifier(composer, paddedModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, innerPolicy, setMeasurePolicy)
                    Stack.set_impl(composer, innerLocals, setResolvedLocals)
                    Stack.set_impl(composer, innerKeyHash, setCompositeKeyHash)
                    Stack.reconcile_impl(composer, applyOnDeactivated)
                    Stack.set_impl(composer, innerModifier, setModifier)
                    // Each step ordinal maps to one step composable, and each branch sits in its
                    // own replace group with a distinct key. Switching steps therefore replaces
                    // the slots instead of reusing those of another step's callbacks.
                    val ordinal = (state.value as ProfileWizardUiState).step.ordinal
                    val wizard = wizard
                    when (ordinal) {
                        0 -> {
                            composer.startReplaceGroup(1767829964)
                            // The reference to chooseAddons is rebuilt only when a different
                            // wizard instance arrives or the slot is empty. Otherwise AddonsStep
                            // receives the same callback object on every recomposition.
                            val changedInstance = composer.changedInstance(wizard)
                            var chooseAddons = composer.rememberedValue()
                            if (changedInstance || chooseAddons === empty) {
                                // This is a one-argument reference object that names
                                // ProfileWizard.chooseAddons with a String parameter and is bound
                                // to this wizard.
                                val reference = `PlayerScreenKt$PlayerScreen$18$1$42$1`(
                                    1,
                                    wizard, ProfileWizard::class.java, "chooseAddons",
                                    "chooseAddons(Ljava/lang/String;)V", 0, 0, 17
                                )
                                composer.updateRememberedValue(reference)
                                chooseAddons = reference
                            }
                            val function = chooseAddons as Function1<*, *>
                            // AddonsStep receives the addon list that was passed into this object
                            // at construction.
                            ProfileWizardScreenKt.AddonsStep(addons, function, composer, 0)
                            composer.end(false)
                        }
                        1 -> {
                            composer.startReplaceGroup(1767833570)
                            // The name step shows the draft name. Edits go to setName and
                            // submission goes to submitName, each remembered separately against
                            // the wizard instance.
                            val name = (state.value as ProfileWizardUiState).draft.name
                            val changedInstance = composer.changedInstance(wizard)
                            var setName = composer.rememberedValue()
                            if (changedInstance || setName === empty) {
                                val reference = `PlayerScreenKt$PlayerScreen$18$1$42$1`(
                                    1,
                                    wizard, ProfileWizard::class.java, "setName", "setName(Ljava/lang/String;)V",
                                    0, 0, 20
                                )
                                composer.updateRememberedValue(reference)
                                setName = reference
                            }
                            val function = setName as Function1<*, *>
                            // Each remembered callback checks changedInstance again, because every
                            // check uses its own slot.
                            val changedInstance1 = composer.changedInstance(wizard)
                            var submitName = composer.rememberedValue()
                            if (changedInstance1 || submitName === empty) {
                                // This is a zero-argument reference object that names
                                // ProfileWizard.submitName.
                                val reference = `OnBackPressedDispatcher$addCallback$1`(
                                    0,
                                    wizard, ProfileWizard::class.java, "submitName", "submitName()V", 0, 0, 21
                                )
                                composer.updateRememberedValue(reference)
                                submitName = reference
                            }
                            // NameStep gets the current text, the change callback and the submit
                            // callback, in that order.
                            ProfileWizardScreenKt.NameStep(
                                name, function,
                                submitName as Function0<*>, composer, 0
                            )
                            composer.end(false)
                        }
                        2 -> {
                            composer.startReplaceGroup(1767842006)
                            // The avatar step uses the draft name and the current avatar key.
                            val name = (state.value as ProfileWizardUiState).draft.name
                            val avatarKey = (state.value as ProfileWizardUiState).draft.avatarKey
                            // The focus callback wraps the previewAvatarKey state and is rebuilt
                            // whenever that state object changes, which happens after each step
                            // change.
                            val changed2 = composer.changed(previewAvatarKey)
                            var onAvatarFocus = composer.rememberedValue()
                            if (changed2 || onAvatarFocus === empty) {
                                // Only the preview state is handed to this Function1; its own code
                                // decides how the state is written.
                                onAvatarFocus = InitialFocusKtExternalSyntheticLambda2(previewAvatarKey, 16)
                                composer.updateRememberedValue(onAvatarFocus)
                            }
                            val function = onAvatarFocus as Function1<*, *>
                            val changedInstance = composer.changedInstance(wizard)
                            var chooseAvatar = composer.rememberedValue()
                            if (changedInstance || chooseAvatar === empty) {
                                // chooseAvatar is bound to the wizard and takes the avatar key as
                                // a String.
                                val reference = `PlayerScreenKt$PlayerScreen$18$1$42$1`(
                                    1,
                                    wizard, ProfileWizard::class.java, "chooseAvatar",
                                    "chooseAvatar(Ljava/lang/String;)V", 0, 0, 21
                                )
                                composer.updateRememberedValue(reference)
                                chooseAvatar = reference
                            }
                            val function1 = chooseAvatar as Function1<*, *>
                            // AvatarStep also receives defaultAvatarColor, which was given to this
                            // object at construction.
                            ProfileWizardScreenKt.AvatarStep(
                                name, avatarKey, defaultAvatarColor, function, function1,
                                composer, 384
                            )
                            composer.end(false)
                        }
                        3 -> {
                            composer.startReplaceGroup(1767854048)
                            val name = (state.value as ProfileWizardUiState).draft.name
                            val avatarKey = (state.value as ProfileWizardUiState).draft.avatarKey
                            // When no avatar has been chosen, the colour step previews the avatar
                            // under the key "initial".
                            val key = avatarKey ?: "initial"
                            val avatarColor = (state.value as ProfileWizardUiState).draft.avatarColor
                            // The colour focus callback wraps previewColor and, like the avatar
                            // one, is rebuilt when that state object is replaced.
                            val changed2 = composer.changed(previewColor)
                            var onColorFocus = composer.rememberedValue()
                            if (changed2 || onColorFocus === empty) {
                                onColorFocus = InitialFocusKtExternalSyntheticLambda2(previewColor, 17)
                                composer.updateRememberedValue(onColorFocus)
                            }
                            val function = onColorFocus as Function1<*, *>
                            val changedInstance = composer.changedInstance(wizard)
                            var chooseColor = composer.rememberedValue()
                            if (changedInstance || chooseColor === empty) {
                                // chooseColor takes a long, so a colour is passed as a number,
                                // matching how avatarColor is stored in the draft.
                                chooseColor = `PlayerScreenKt$PlayerScreen$18$1$42$1`(
                                    1, wizard, ProfileWizard::class.java,
                                    "chooseColor", "chooseColor(J)V", 0, 0, 22
                                )
                                composer.updateRememberedValue(chooseColor)
                            }
                            // ColorStep receives the name, the avatar key or its fallback, the
                            // committed colour, the focus callback and the choose callback.
                            ProfileWizardScreenKt.ColorStep(
                                name, key, avatarColor, function,
                                chooseColor as Function1<*, *>, composer, 0
                            )
                            composer.end(false)
                        }
                        4 -> {
                            composer.startReplaceGroup(1767867552)
                            // The filter step gets the whole ui state and the wizard itself rather
                            // than separate callbacks.
                            val value = state.value as ProfileWizardUiState
                            val pickState = filterPick
                            // The current filter pick comes from the filterPick state passed into
                            // this object and may be null.
                            val pick = pickState.value as FilterPick?
                            var onFilterPick = composer.rememberedValue()
                            // This callback is created only when the slot is empty, with no change
                            // check, so the first instance built around filterPick is kept.
                            if (onFilterPick === empty) {
                                onFilterPick = InitialFocusKtExternalSyntheticLambda2(pickState, 18)
                                composer.updateRememberedValue(onFilterPick)
                            }
                            // ContentFiltersStep gets the state, the wizard, the current pick and
                            // the callback that wraps the pick state.
                            ProfileWizardFiltersKt.ContentFiltersStep(
                                value, wizard, pick, onFilterPick as Function1<*, *>,
                                composer, 3144
                            )
                            composer.end(false)
                        }
                        5 -> {
                            composer.startReplaceGroup(1767876980)
                            // The PIN question binds two zero-argument references: skipPin and
                            // startPinEntry.
                            val changedInstance = composer.changedInstance(wizard)
                            var skipPin = composer.rememberedValue()
                            if (changedInstance || skipPin === empty) {
                                val reference = `OnBackPressedDispatcher$addCallback$1`(
                                    0,
                                    wizard, ProfileWizard::class.java, "skipPin", "skipPin()V", 0, 0, 22
                                )
                                composer.updateRememberedValue(reference)
                                skipPin = reference
                            }
                            val function = skipPin as Function0<*>
                            val changedInstance1 = composer.changedInstance(wizard)
                            var startPinEntry = composer.rememberedValue()
                            if (changedInstance1 || startPinEntry === empty) {
                                val reference = `OnBackPressedDispatcher$addCallback$1`(
                                    0,
                                    wizard, ProfileWizard::class.java, "startPinEntry", "startPinEntry()V", 0, 0,
                                    16
                                )
                                composer.updateRememberedValue(reference)
                                startPinEntry = reference
                            }
                            // QuestionStep shows the set-PIN string and receives the skip callback
                            // before the start callback.
                            ProfileWizardScreenKt.QuestionStep(
                                R.string.profile_wizard_set_pin, function,
                                startPinEntry as Function0<*>, composer, 6
                            )
                            composer.end(false)
                        }
                        6 -> {
                            composer.startReplaceGroup(1767885863)
                            // pinMismatch is passed so the entry step can report when the entered
                            // PIN does not match.
                            val pinMismatch = (state.value as ProfileWizardUiState).pinMismatch
                            val changedInstance = composer.changedInstance(wizard)
                            var enterPin = composer.rememberedValue()
                            if (changedInstance || enterPin === empty) {
                                // enterPin is bound to the wizard and receives the entered PIN as
                                // a String.
                                val reference = `PlayerScreenKt$PlayerScreen$18$1$42$1`(
                                    1,
                                    wizard, ProfileWizard::class.java, "enterPin",
                                    "enterPin(Ljava/lang/String;)V", 0, 0, 18
                                )
                                composer.updateRememberedValue(reference)
                                enterPin = reference
                            }
                            ProfileWizardScreenKt.PinEntryStep(
                                pinMismatch,
                                enterPin as Function1<*, *>, composer, 0
                            )
                            composer.end(false)
                        }
                        7 -> {
                            composer.startReplaceGroup(1767892602)
                            // The e-mail question mirrors the PIN question, with skipEmail and
                            // startEmailEntry.
                            val changedInstance = composer.changedInstance(wizard)
                            var skipEmail = composer.rememberedValue()
                            if (changedInstance || skipEmail === empty) {
                                val reference = `OnBackPressedDispatcher$addCallback$1`(
                                    0,
                                    wizard, ProfileWizard::class.java, "skipEmail", "skipEmail()V", 0, 0, 17
                                )
                                composer.updateRememberedValue(reference)
                                skipEmail = reference
                            }
                            val function = skipEmail as Function0<*>
                            val changedInstance1 = composer.changedInstance(wizard)
                            var startEmailEntry = composer.rememberedValue()
                            if (changedInstance1 || startEmailEntry === empty) {
                                val reference = `OnBackPressedDispatcher$addCallback$1`(
                                    0,
                                    wizard, ProfileWizard::class.java, "startEmailEntry", "startEmailEntry()V", 0,
                                    0, 18
                                )
                                composer.updateRememberedValue(reference)
                                startEmailEntry = reference
                            }
                            // This step reuses QuestionStep with the add-e-mail string.
                            ProfileWizardScreenKt.QuestionStep(
                                R.string.profile_wizard_add_email, function,
                                startEmailEntry as Function0<*>, composer, 6
                            )
                            composer.end(false)
                        }
                        8 -> {
                            composer.startReplaceGroup(1767901876)
                            val recoveryEmail = (state.value as ProfileWizardUiState).draft.recoveryEmail
                            // A draft without a recovery e-mail is shown as an empty field, not
                            // null.
                            val email = recoveryEmail ?: ""
                            // emailInvalid comes from the ui state and is passed so EmailStep can
                            // mark the input.
                            val emailInvalid = (state.value as ProfileWizardUiState).emailInvalid
                            val changedInstance = composer.changedInstance(wizard)
                            var setEmail = composer.rememberedValue()
                            if (changedInstance || setEmail === empty) {
                                val reference = `PlayerScreenKt$PlayerScreen$18$1$42$1`(
                                    1,
                                    wizard, ProfileWizard::class.java, "setEmail",
                                    "setEmail(Ljava/lang/String;)V", 0, 0, 19
                                )
                                composer.updateRememberedValue(reference)
                                setEmail = reference
                            }
                            val function = setEmail as Function1<*, *>
                            val changedInstance1 = composer.changedInstance(wizard)
                            var submitEmail = composer.rememberedValue()
                            if (changedInstance1 || submitEmail === empty) {
                                val reference = `OnBackPressedDispatcher$addCallback$1`(
                                    0,
                                    wizard, ProfileWizard::class.java, "submitEmail", "submitEmail()V", 0, 0, 19
                                )
                                composer.updateRememberedValue(reference)
                                submitEmail = reference
                            }
                            // EmailStep gets the text, the invalid flag, setEmail for edits and
                            // submitEmail for submission.
                            ProfileWizardScreenKt.EmailStep(
                                email, emailInvalid, function,
                                submitEmail as Function0<*>, composer, 0
                            )
                            composer.end(false)
                        }
                        9 -> {
                            composer.startReplaceGroup(1767912652)
                            // createError may be null, and it is passed unchanged to CreatingStep
                            // along with the retry reference.
                            val createError: Throwable? = (state.value as ProfileWizardUiState).createError
                            val changedInstance = composer.changedInstance(wizard)
                            var retry = composer.rememberedValue()
                            // The retry reference is bound to ProfileWizard.retry and is rebuilt
                            // only when the wizard instance changes.
                            if (changedInstance || retry === empty) {
                                val reference = `OnBackPressedDispatcher$addCallback$1`(
                                    0,
                                    wizard, ProfileWizard::class.java, "retry", "retry()V", 0, 0, 20
                                )
                                composer.updateRememberedValue(reference)
                                retry = reference
                            }
                            ProfileWizardScreenKt.CreatingStep(
                                createError,
                                retry as Function0<*>, composer, 0
                            )
                            composer.end(false)
                        }
                        10 -> {
                            composer.startReplaceGroup(-1029151132)
                            // The finish step needs the created profile. While it is null, only an
                            // empty group is emitted and nothing is drawn.
                            val created: Profile? = (state.value as ProfileWizardUiState).created
                            if (created == null) {
                                // The null and non-null cases use different group keys, so
                                // changing between them replaces the inner group's slots.
                                composer.startReplaceGroup(-1029151133)
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(-1029151132)
                                val recoveryEmail = (state.value as ProfileWizardUiState).draft.recoveryEmail
                                val function = onProfileCreated
                                // Using or rather than || makes both changed() calls run every
                                // time, so the slot layout stays the same whether or not the first
                                // one reports a change.
                                val changed = composer.changed(function) or composer.changed(created)
                                var onFinish = composer.rememberedValue()
                                if (changed || onFinish === empty) {
                                    // The finish callback is built from onProfileCreated and the
                                    // created profile, and is rebuilt when either of them changes.
                                    onFinish = ProfilesScreenKtExternalSyntheticLambda11(function, created, 1)
                                    composer.updateRememberedValue(onFinish)
                                }
                                // FinishStep shows the created profile with the draft recovery
                                // e-mail, which may be null.
                                ProfileWizardScreenKt.FinishStep(
                                    created, recoveryEmail, onFinish as Function0<*>,
                                    composer, 0
                                )
                                composer.end(false)
                            }
                            // This closes the outer group of the finish branch, after the inner
                            // group has been closed on either path.
                            composer.end(false)
                        }
                        else -> {
                            // Any ordinal outside 0 to 10 opens and closes an empty group, then
                            // throws NoWhenBranchMatchedException.
                            composer.startReplaceGroup(1767830922)
                            composer.end(false)
                            throw NoWhenBranchMatchedException()
                        }
                    }
                    // The first end(true) closes the inner box node and the second closes the
                    // outer one. This order matches the order in which the two startReusableNode
                    // calls opened them.
                    composer.end(true)
                    composer.end(true)
                } else {
                    // Skipping leaves the previous boxes, left column and step content as they
                    // were.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
