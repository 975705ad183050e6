/*
 * Packs thirteen numbered two-argument callbacks and one fallback into a single Function2. The
 * value of lambdaId inside invoke picks which body runs, and each body reads its captured values
 * from four untyped slots. The constructors only decide which argument goes into which slot.
 * invoke casts the slots back to the types that branch expects, so a slot filled for one id but
 * read under another throws ClassCastException. Branches 0, 10, 11 and the fallback take plain
 * values and write Compose state, view-model fields or a toast. The other branches take a Composer
 * plus change flags and either emit layout nodes themselves or pass their captured values on to a
 * named composable.
 */
package app.selvivia.androidtv.ui

import android.graphics.Bitmap
import android.view.View

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.lifecycle.ViewModelKt
import androidx.tv.material3.ColorScheme
import androidx.tv.material3.Shapes
import androidx.tv.material3.Typography

import app.selvivia.androidtv.`MainActivity$$ExternalSyntheticLambda23`
import app.selvivia.androidtv.data.`WatchNextManager$1$2`
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.SkipSegmentType
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.AvatarPickerDialogKt
import app.selvivia.androidtv.ui.components.`GlassPopoverKt$GlassPopover$1$1$1`
import app.selvivia.androidtv.ui.components.GlassTier
import app.selvivia.androidtv.ui.components.GlassToastController
import app.selvivia.androidtv.ui.components.`GlassToastKt$$ExternalSyntheticLambda5`
import app.selvivia.androidtv.ui.components.GlassToastRequest
import app.selvivia.androidtv.ui.components.HubRowKt
import app.selvivia.androidtv.ui.components.QrCodeKt
import app.selvivia.androidtv.ui.focus.`InitialFocusKt$$ExternalSyntheticLambda0`
import app.selvivia.androidtv.ui.player.SubtitleStateKt
import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.profilewizard.ProfileWizardUiState
import app.selvivia.androidtv.ui.screens.FilterPick
import app.selvivia.androidtv.ui.screens.ProfileWizardFiltersKt
import app.selvivia.androidtv.ui.screens.`ProfilesScreenKt$$ExternalSyntheticLambda5`
import app.selvivia.androidtv.ui.screens.grid.GridScreenUiState
import app.selvivia.androidtv.ui.screens.grid.GridScreenViewModel
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.utils.CatalogUtilsKt

import coil.size.Dimension

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.JobKt

/**
 * Several two-argument lambdas sharing one class; [lambdaId] selects which body runs.
 */
class SelviViaAppLambda32 : Function2<Any?, Any?, Any?> {
    /**
     * Picks the body that invoke runs. Ids 0 to 12 have their own branch, and any other value goes
     * to the fallback branch.
     */
    @JvmField
    val lambdaId: Int

    /**
     * The four slots have no fixed meaning. Each branch of invoke decides how to cast them, so a
     * constructor must fill them in the order that its target branch reads them.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    @JvmField
    val fourth: Any?

    constructor(marker: Int, lambdaId: Int, first: Any?, second: Any?, third: Any?, fourth: Any?) {
        // Stores lambdaId and the four values unchanged, so slot order is entirely up to the
        // caller.
        this.lambdaId = lambdaId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Fixes lambdaId to 6 and places request, controller, tier and view in first, second, third
     * and fourth. This is the layout the toast branch of invoke casts back.
     */
    constructor(request: GlassToastRequest, tier: GlassTier, view: View, controller: GlassToastController) {
        lambdaId = 6
        first = request
        third = tier
        fourth = view
        second = controller
    }

    /**
     * Same effect as the first constructor, with lambdaId taken last.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, lambdaId: Int) {
        this.lambdaId = lambdaId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Puts the text in third, which matches branch 7 (message plus focus requester) and branch 5
     * (title plus face list). In both of those, first is the non-function value, second the
     * callback and fourth the trailing action.
     */
    constructor(text: String, first: Any?, callback: Function<*>, action: Function0<*>, marker: Int, lambdaId: Int) {
        this.lambdaId = lambdaId
        third = text
        this.first = first
        second = callback
        fourth = action
    }

    /**
     * Fixes lambdaId to 4. onPick goes to first, onDismiss to second, and the two strings to third
     * and fourth, the order the colour picker branch reads.
     */
    constructor(text: String, otherText: String, onPick: Function1<*, *>, onDismiss: Function0<*>, marker: Int) {
        lambdaId = 4
        third = text
        fourth = otherText
        first = onPick
        second = onDismiss
    }

    /**
     * Every branch returns Unit. Nothing here catches a failed cast, so an invalid slot type
     * surfaces as an exception from the caller's invocation.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val empty = Composer.Empty
        // Branches that take a Composer use p1 as the composer. Branches 1, 6 and 12 also read p2
        // as change flags; the others ignore p2.
        when (lambdaId) {
            0 -> {
                val model = first as LibraryViewModel
                val controller = second as GlassToastController
                val messageWhenTrue = third as String
                val messageWhenFalse = fourth as String
                val imdbId = p1 as String
                val flag = p2 as Boolean
                // The job runs in the view model's scope, so it is cancelled if the view model is
                // cleared before it finishes.
                val viewModelScope = ViewModelKt.getViewModelScope(model)
                // The work is launched on the IO dispatcher and not awaited. The toast on the next
                // line therefore shows at once, whether or not the update has completed.
                JobKt.`launch$default`(viewModelScope, Dispatchers.IO, null,
                        `LibraryViewModel$markAsUnwatched$1`(model, imdbId, flag, null), 2)
                // The flag only picks the message. For example, flag false shows fourth's string
                // and flag true shows third's.
                controller.show(if (!flag) messageWhenFalse else messageWhenTrue)
            }
            1 -> {
                val modifier = first as Modifier
                val state = second as MutableState<Any?>
                val content = third as ComposableLambdaImpl
                val provider = fourth as BasicTextContextMenuProvider
                val composer = p1 as GapComposer
                val changedFlags = p2 as Int
                // The low bit of changedFlags forces execution. Otherwise, a value of 2 in the low
                // two bits means nothing relevant changed, and the group is skipped through
                // skipToGroupEnd below.
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 3) != 2)) {
                    // The composer's remembered slots are positional: on first composition
                    // rememberedValue returns Composer.Empty and the callback is built and stored.
                    // Reordering the rememberedValue calls in a branch would hand cached objects
                    // to the wrong call.
                    var onPositioned = composer.rememberedValue()
                    if (onPositioned === empty) {
                        onPositioned = `BasicTextKt$$ExternalSyntheticLambda0`(state, 7)
                        composer.updateRememberedValue(onPositioned)
                    }
                    // The shared state is updated whenever the wrapped modifier is laid out,
                    // because of this positioning callback.
                    val positionedModifier = RulerKt.onGloballyPositioned(modifier, onPositioned as Function1<*, *>)
                    // The box aligns children to the top start, and true is passed to the box
                    // policy builder, whose second parameter is propagateMinConstraints.
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, positionedModifier)
                    val constructor = ComposeUiNode.Constructor
                    // A node is created only while the composer is inserting. On recomposition the
                    // existing node is reused, and each set_impl below then writes its value into
                    // that reused node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    // content is invoked after the node's properties are set and before end(true),
                    // so what it emits becomes children of this box.
                    content.invoke(composer, 0)
                    var menuAction = composer.rememberedValue()
                    if (menuAction === empty) {
                        menuAction = `MainActivity$$ExternalSyntheticLambda23`(state, 8)
                        composer.updateRememberedValue(menuAction)
                    }
                    // The context menu is emitted inside the same box after content, with a
                    // remembered dismiss-style callback built once over the same state.
                    provider.ContextMenu(menuAction as Function0<*>, composer, 6)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val scheme = first as ColorScheme
                val shapes = second as Shapes
                val typography = third as Typography
                val content = fourth as ComposableLambdaImpl
                val composer = p1 as GapComposer
                // This re-invokes the theme with the captured values and ignores p2, passing a
                // fixed flag value in place of the incoming one.
                Dimension.MaterialTheme(scheme, shapes, typography, content, composer, Stack.updateChangedFlags(3457))
            }
            3 -> {
                val firstAction = first as Function0<*>
                val secondAction = second as Function0<*>
                val thirdAction = third as Function0<*>
                val requester = fourth as FocusRequester
                val composer = p1 as GapComposer
                // Branches 3, 4, 5, 7, 8 and 9 all follow this shape: cast the slots, forward them
                // to one composable, and supply a constant through updateChangedFlags.
                HubRowKt.AddProfileChoiceContent(firstAction, secondAction, thirdAction, requester, composer,
                        Stack.updateChangedFlags(1))
            }
            4 -> {
                val text = third as String
                val otherText = fourth as String
                val onPick = first as Function1<*, *>
                val onDismiss = second as Function0<*>
                val composer = p1 as GapComposer
                AvatarPickerDialogKt.ColorPickerContent(text, otherText, onPick, onDismiss, composer,
                        Stack.updateChangedFlags(24577))
            }
            5 -> {
                val text = third as String
                val faces = first as List<*>
                val onPick = second as Function1<*, *>
                val onDismiss = fourth as Function0<*>
                val composer = p1 as GapComposer
                AvatarPickerDialogKt.FacePickerContent(text, faces, onPick, onDismiss, composer,
                        Stack.updateChangedFlags(3585))
            }
            6 -> {
                val request = first as GlassToastRequest
                val tier = third as GlassTier
                val view = fourth as View
                val controller = second as GlassToastController
                val composer = p1 as GapComposer
                val changedFlags = p2 as Int
                // Same skip check as branch 1. When nothing changed, the whole toast, including
                // its effects, is left as previously composed.
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 3) != 2)) {
                    val requestChanged = composer.changed(request)
                    var bitmapValue = composer.rememberedValue()
                    // The bitmap state is remembered with request as its key. A new request
                    // therefore starts from a null bitmap and does not reuse the previous toast's
                    // bitmap.
                    if (requestChanged || bitmapValue === empty) {
                        bitmapValue = Stack.`mutableStateOf$default`(null)
                        composer.updateRememberedValue(bitmapValue)
                    }
                    val bitmapState = bitmapValue as MutableState<Any?>
                    // Visibility is also keyed on request, so each new request resets it to the
                    // tier-dependent starting value.
                    val requestChangedAgain = composer.changed(request)
                    var visibleValue = composer.rememberedValue()
                    val frosted = GlassTier.Frosted
                    if (requestChangedAgain || visibleValue === empty) {
                        // Non-frosted banners are visible right away
                        visibleValue = Stack.`mutableStateOf$default`(tier != frosted)
                        composer.updateRememberedValue(visibleValue)
                    }
                    val visibleState = visibleValue as MutableState<Boolean>
                    // The frosted and plain paths each open a replace group with its own key, so
                    // switching tier between compositions swaps groups and does not misread slots
                    // from the other path.
                    if (tier == frosted) {
                        composer.startReplaceGroup(-1622969483)
                        val captureInputsChanged = composer.changed(bitmapState) or composer.changedInstance(view) or
                                composer.changed(visibleState)
                        var captureEffect = composer.rememberedValue()
                        // The effect object is rebuilt when the bitmap state, view instance or
                        // visibility state changes. The LaunchedEffect itself is keyed only on
                        // request, so it restarts only when request changes.
                        if (captureInputsChanged || captureEffect === empty) {
                            captureEffect = `GlassPopoverKt$GlassPopover$1$1$1`(view, bitmapState, visibleState, null, 2)
                            composer.updateRememberedValue(captureEffect)
                        }
                        // For frosted banners visibility starts false, so nothing is drawn until
                        // visibleState turns true. This effect is the one in the frosted path that
                        // is handed visibleState.
                        Stack.LaunchedEffect(composer, request, captureEffect as Function2<*, *, *>)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1622796503)
                        composer.end(false)
                    }
                    val bitmapChanged = composer.changed(bitmapState)
                    var disposeEffect = composer.rememberedValue()
                    if (bitmapChanged || disposeEffect === empty) {
                        disposeEffect = `BasicTextKt$$ExternalSyntheticLambda0`(bitmapState, 25)
                        composer.updateRememberedValue(disposeEffect)
                    }
                    // The dispose callback is built over bitmapState and keyed on request. It runs
                    // when the request changes or the toast leaves composition.
                    Stack.DisposableEffect(request, disposeEffect as Function1<*, *>, composer)
                    val dismissInputsChanged = composer.changed(request) or composer.changed(controller)
                    var dismissEffect = composer.rememberedValue()
                    if (dismissInputsChanged || dismissEffect === empty) {
                        dismissEffect = `WatchNextManager$1$2`(request, controller, null, 16)
                        composer.updateRememberedValue(dismissEffect)
                    }
                    // This second launched effect is keyed on request, is given both request and
                    // controller, and is restarted only when request changes.
                    Stack.LaunchedEffect(composer, request, dismissEffect as Function2<*, *, *>)
                    // The layout below is composed only while visibleState is true. When it is
                    // false, no box, surface or offset state exists for this call.
                    if (visibleState.value) {
                        var offsetValue = composer.rememberedValue()
                        if (offsetValue === empty) {
                            // The offset state is remembered without a key and starts at
                            // Offset(0L), the zero offset. It is written by the positioning
                            // callback further down.
                            offsetValue = Stack.`mutableStateOf$default`(Offset(0L))
                            composer.updateRememberedValue(offsetValue)
                        }
                        val offsetState = offsetValue as MutableState<Any?>
                        val fillModifier = SizeKt.FillWholeMaxSize
                        // The outer box fills the whole available size and aligns its child to the
                        // bottom centre, so the banner sits at the bottom of the screen.
                        val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.BottomCenter, false)
                        val hashCode = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val materialized = AbsoluteAlignment.materializeModifier(composer, fillModifier)
                        val constructor = ComposeUiNode.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                        Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                        Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                        Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                        Stack.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                        val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(GlassTokens.BannerRadius)
                        val fill = GlassTokens.BannerFrostedFill
                        val bitmap = bitmapState.value as Bitmap?
                        val bottomMargin = GlassTokens.BannerBottomMargin
                        // Only the bottom padding is set, to BannerBottomMargin. The width is
                        // capped at BannerWidth with no minimum, so narrow content keeps its own
                        // width.
                        val bannerModifier = SizeKt.`widthIn_VpY3zN4$default`(
                                OffsetKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 0.0f, 0.0f, bottomMargin, 7),
                                0.0f, GlassTokens.BannerWidth, 1)
                        var onPositioned = composer.rememberedValue()
                        if (onPositioned === empty) {
                            onPositioned = `BasicTextKt$$ExternalSyntheticLambda0`(offsetState, 26)
                            composer.updateRememberedValue(onPositioned)
                        }
                        // After layout, the banner's position is written into offsetState, and the
                        // two offset actions built below read that state.
                        val positionedModifier = RulerKt.onGloballyPositioned(bannerModifier, onPositioned as Function1<*, *>)
                        val viewChanged = composer.changedInstance(view)
                        var viewActionValue = composer.rememberedValue()
                        // The view-based action is rebuilt when a different View instance arrives.
                        // The two offset actions are built once, since offsetState itself stays
                        // the same object.
                        if (viewChanged || viewActionValue === empty) {
                            viewActionValue = `GlassToastKt$$ExternalSyntheticLambda5`(view, 0)
                            composer.updateRememberedValue(viewActionValue)
                        }
                        val viewAction = viewActionValue as Function0<*>
                        var leadingOffsetValue = composer.rememberedValue()
                        if (leadingOffsetValue === empty) {
                            leadingOffsetValue = `MainActivity$$ExternalSyntheticLambda23`(offsetState, 18)
                            composer.updateRememberedValue(leadingOffsetValue)
                        }
                        val leadingOffsetAction = leadingOffsetValue as Function0<*>
                        var trailingOffsetValue = composer.rememberedValue()
                        if (trailingOffsetValue === empty) {
                            trailingOffsetValue = `MainActivity$$ExternalSyntheticLambda23`(offsetState, 19)
                            composer.updateRememberedValue(trailingOffsetValue)
                        }
                        // The surface receives the tier, the shape from BannerRadius, and the
                        // bitmap, which is null until something fills bitmapState. It also gets
                        // the frosted fill and a content lambda built from request, so the banner
                        // body follows the current request.
                        HubRowKt.GlassSurface_x_PqTlM(tier, positionedModifier, shape, false, bitmap, viewAction,
                                leadingOffsetAction, trailingOffsetValue as Function0<*>, fill, 0L,
                                Expect_jvmKt.rememberComposableLambda(1267346973, composer,
                                        `InitialFocusKt$$ExternalSyntheticLambda0`(6, request)), composer, 114819120, 6,
                                520)
                        // end(true) closes the reusable node opened for the outer box.
                        composer.end(true)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            7 -> {
                val message = third as String
                val requester = first as FocusRequester
                val firstAction = second as Function0<*>
                val secondAction = fourth as Function0<*>
                val composer = p1 as GapComposer
                // Same forwarding pattern: message and focus requester plus two actions go to the
                // error screen content.
                QrCodeKt.ErrorContent(message, requester, firstAction, secondAction, composer,
                        Stack.updateChangedFlags(49))
            }
            8 -> {
                val type = first as SkipSegmentType
                val firstAction = second as Function0<*>
                val secondAction = third as Function0<*>
                val modifier = fourth as Modifier
                val composer = p1 as GapComposer
                // The skip segment type and two actions are passed through unchanged with a
                // caller-supplied modifier.
                SubtitleStateKt.SkipIntroPopup(type, firstAction, secondAction, modifier, composer,
                        Stack.updateChangedFlags(1))
            }
            9 -> {
                val state = first as ProfileWizardUiState
                val wizard = second as ProfileWizard
                val pick = third as FilterPick
                val onChange = fourth as Function1<*, *>
                val composer = p1 as GapComposer
                // The wizard state, wizard, current filter pick and change callback are forwarded
                // together, so the step reads one consistent set.
                ProfileWizardFiltersKt.ContentFiltersStep(state, wizard, pick, onChange, composer,
                        Stack.updateChangedFlags(3145))
            }
            10 -> {
                val updateProfile = first as Function1<Any?, Any?>
                val profile = second as Profile
                val afterUpdate = third as Function1<Any?, Any?>
                val pickerState = fourth as MutableState<Any?>
                val avatarKey = p1 as String
                val colorValue = p2 as Long
                // Only the avatar key and colour are supplied to copy$default. The mask asks for
                // defaults in every other position, so the other profile fields come from the
                // existing profile.
                updateProfile.invoke(Profile.`copy$default`(profile, null, null, avatarKey, colorValue, null, null, null, false,
                        false, null, null, false, null, null, false, null, null, 131059))
                // Clearing the picker state happens after the profile update has been handed off
                // and before afterUpdate runs.
                pickerState.value = null
                // afterUpdate receives the id read from the profile captured at construction, not
                // from the copy.
                afterUpdate.invoke(profile.id)
            }
            11 -> {
                val model = first as GridScreenViewModel
                val hiddenState = second as MutableState<Any?>
                val shownState = third as MutableState<Any?>
                val selectedItemState = fourth as MutableState<Any?>
                val index = p1 as Int
                val item = p2 as MetaPreview
                // Selecting an item writes the hidden flag off and the shown flag on. It then
                // writes the focused index into the view model and stores the item. For example,
                // p1 = 3 leaves gridFocusedIndex at 3 and selectedItemState holding p2.
                hiddenState.value = false
                shownState.value = true
                model.gridFocusedIndex = index
                selectedItemState.value = item
            }
            12 -> {
                val uiState = first as GridScreenUiState
                val settings = second as ProviderSyncSettings
                val selectedItemState = third as MutableState<Any?>
                val menuState = fourth as MutableState<Any?>
                val composer = p1 as GapComposer
                val changedFlags = p2 as Int
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 3) != 2)) {
                    // The menu is driven by whatever item is currently in selectedItemState, which
                    // may be null.
                    val item = selectedItemState.value as MetaPreview?
                    val rows: List<*> = uiState.rows
                    // getOrNull keeps a stale or out-of-range index from throwing. With two rows
                    // and selectedRowIndex 5, selectedRow is null and isRecommendation is false.
                    val selectedRow = rows.getOrNull(uiState.selectedRowIndex) as CatalogDefinition?
                    val isRecommendation = selectedRow != null &&
                            CatalogUtilsKt.isRecommendationFeed(selectedRow.source, selectedRow.sourceId)
                    // The dismiss callback is remembered with no key. It keeps the menu and
                    // selection states captured on first composition even if later invocations
                    // carry different state objects.
                    var onDismiss = composer.rememberedValue()
                    if (onDismiss === empty) {
                        onDismiss = `ProfilesScreenKt$$ExternalSyntheticLambda5`(menuState, selectedItemState, 11)
                        composer.updateRememberedValue(onDismiss)
                    }
                    // null is passed for the third parameter, and the trailing 48 and 4 are passed
                    // as fixed values.
                    QrCodeKt.PosterContextMenuHost(item, onDismiss as Function0<*>, null, settings, isRecommendation,
                            composer, 48, 4)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // The fallback branch handles every lambdaId outside 0 to 12. It takes only an
                // index in p1 and ignores p2.
                val enabledState = first as MutableState<Boolean>
                val indexState = second as ParcelableSnapshotMutableIntState
                val shownState = third as MutableState<Any?>
                val hiddenState = fourth as MutableState<Any?>
                val index = p1 as Int
                // When enabledState is false nothing changes: the index is not stored and neither
                // visibility flag is touched. When it is true, an index of 2 is stored, the shown
                // flag turns on and the hidden flag turns off.
                if (enabledState.value) {
                    indexState.setIntValue(index)
                    shownState.value = true
                    hiddenState.value = false
                }
            }
        }
        return Unit
    }
}
