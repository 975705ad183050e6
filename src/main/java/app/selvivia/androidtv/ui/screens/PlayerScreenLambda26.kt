/*
 * Implements a single three-argument function object whose body is chosen by classId, so many
 * unrelated callbacks share one class. Case 0 resolves an addon's display name and starts its
 * action. Case 2 is a measure block that sizes a trickplay preview. Every other case is a
 * composable body that gets a GapComposer in p2 and change flags in p3. Those bodies share one
 * shape: ask the composer whether to run, build or reuse cached callbacks through rememberedValue,
 * then emit UI or skip to the group end. Captured values arrive in first, second and third and are
 * cast per case, so pairing the wrong classId with the wrong captures fails with
 * ClassCastException.
 */
package app.selvivia.androidtv.ui.screens

import androidx.activity.compose.getSwapHoriz
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.`scroll$default`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.`heightIn_VpY3zN4$default`
import androidx.compose.foundation.layout.height_3ABfNKs
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.padding_3ABfNKs
import androidx.compose.foundation.layout.padding_qDBjuR0
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.foundation.layout.width_3ABfNKs
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stack
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.createConstraints
import androidx.compose.ui.unit.stringResource
import androidx.compose.ui.unit.throwIllegalArgumentException
import androidx.tv.material3.Icon_ww6aTOc
import androidx.tv.material3.LocalTypography
import androidx.tv.material3.Text__4IGK_g
import androidx.tv.material3.Typography
import kotlinx.coroutines.CoroutineScope
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.playback.AddonActionCloseMode
import app.selvivia.androidtv.playback.launchAddonAction
import app.selvivia.androidtv.ui.components.TRICKPLAY_PREVIEW_HEIGHT
import app.selvivia.androidtv.ui.components.AvatarColorGrid_aA_HZ9I
import app.selvivia.androidtv.ui.components.GlassActionRow_lVBtn3o
import app.selvivia.androidtv.ui.components.GlassSelectRow_ElI5_7k
import app.selvivia.androidtv.ui.focus.InitialFocusLambda2
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks
import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.screens.grid.GridScreenLambda9
import app.selvivia.androidtv.ui.screens.search.VoiceSearchLambda3
import app.selvivia.androidtv.ui.screens.settings.ProfileFieldWidth
import app.selvivia.androidtv.ui.screens.settings.ProfileSettingsPaneLambda24
import app.selvivia.androidtv.ui.screens.settings.SettingRow
import app.selvivia.androidtv.ui.screens.settings.ageBucketLabelRes
import app.selvivia.androidtv.ui.takeover.MODAL_MAX_HEIGHT
import app.selvivia.androidtv.ui.takeover.ReviewHeader_9z6LAg8
import app.selvivia.androidtv.ui.takeover.TakeoverCardFill
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import app.selvivia.androidtv.ui.util.getKeyboardArrowDown
import app.selvivia.androidtv.ui.components.TextInputDialogLambda0
import app.selvivia.androidtv.ui.components.PlayerControlsLambda70
import app.selvivia.androidtv.ui.components.PlayerControlsLambda78
import coil.compose.`AsyncImagePainter$$ExternalSyntheticLambda0`
import coil.size.Dimension
import okio.internal.EocdRecord
import kotlin.math.roundToInt
import kotlin.reflect.KProperty0

// Shared three-argument lambda; classId selects which captured body runs.
class PlayerScreenLambda26(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val classId: Int,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * Any classId other than 0 to 10 falls into the final branch, which builds the subtitle style
     * reset row. The composable branches never read p1, and each returns Unit. Case 2 instead
     * returns the MeasureResult produced by layout.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (classId) {
        0 -> {
            val scope = first as CoroutineScope
            @Suppress("UNCHECKED_CAST")
            val playerLaunchState = second as KProperty0<PlayerLaunchState?>
            val actionError = third as MutableState<*>
            val action = p1 as Stream
            val addonUrl = p2 as String
            val closeMode = p3 as AddonActionCloseMode
            // Prefer the matching stream group's name, then the launch state's name map, else the URL itself.
            val addonName = playerLaunchState.get()
                ?.streamGroups
                ?.firstOrNull { it.addonUrl == addonUrl }
                ?.addonName
                ?: playerLaunchState.get()?.addonNameByUrl?.get(addonUrl)
                ?: addonUrl
            // The error state is wrapped in InitialFocusLambda2 with id 13 and passed as the last
            // argument. The name lookup calls playerLaunchState.get() up to twice. A URL with no
            // matching stream group and no map entry is shown as the URL itself.
            launchAddonAction(scope, action, addonName, closeMode, InitialFocusLambda2(actionError, 13))
            Unit
        }
        1 -> {
            val contentPadding = first as PaddingValuesImpl
            val content = second as ComposableLambdaImpl
            val isFocused = third as MutableState<*>
            val composer = p2 as GapComposer
            val changed = p3 as Int
            // The body runs only when the composer says so, otherwise the previous output is kept.
            // For example, changed = 16 makes the second argument false because 16 and 17 equals
            // 16, while changed = 17 or changed = 0 makes it true.
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val modifier = padding(Modifier, contentPadding)
                // Box-style policy with content anchored at the top start; false means the
                // incoming minimum constraints are not passed on to the child.
                val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalScope()
                val materializedModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                val constructor = ComposeUiNode.Constructor
                // startReusableNode must come before createNode or useNode. A fresh node is built
                // only while inserting; on recomposition the existing node is reused and only its
                // properties are reapplied.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                // Each set_impl call hands the composer a node property together with its
                // ComposeUiNode setter. The modifier is applied last, after the composition locals
                // it may read have been set.
                Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                Stack.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Stack.set_impl(composer, materializedModifier, ComposeUiNode.SetModifier)
                // Content runs inside the open node, so whatever it emits becomes this node's
                // children. The focus flag is passed as a plain Boolean, and a non-Boolean state
                // value would fail the cast.
                content.invoke(isFocused.value as Boolean, composer, 0)
                // Closes the node group opened by startReusableNode; it must pair with that call
                // or later groups would nest under the wrong parent.
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        2 -> {
            val previewBitmapPainter = first as AndroidImageBitmap
            val contentDescription = second as Function0<*>
            val accentColor = third as Function0<*>
            val measureScope = p1 as MeasureScope
            val measurable = p2 as Measurable
            val constraints = p3 as Constraints
            val maxWidth = constraints.maxWidth
            val bitmap = previewBitmapPainter.bitmap
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            // The fixed preview height in dp is converted to whole pixels using the measure
            // scope's density.
            val previewHeight = measureScope.run { TRICKPLAY_PREVIEW_HEIGHT.roundToPx() }
            // Scale the bitmap to the fixed preview height, keeping its aspect ratio.
            val previewWidth = (previewHeight.toFloat() / bitmapHeight.coerceAtLeast(1)
                    * bitmapWidth.coerceAtLeast(1)).roundToInt()
            // Rejects a negative size before it reaches createConstraints, with the same message
            // that constraint creation uses for that case.
            if (previewWidth < 0 || previewHeight < 0) {
                throwIllegalArgumentException("width and height must be >= 0")
            }
            // Minimum and maximum are equal, so the child is measured at exactly the preview size
            // whatever the parent allows. For example, a 320×180 bitmap with previewHeight 90
            // gives 90 / 180 × 320 = 160 px. A bitmap with zero height is treated as 1, which
            // yields a square preview instead of a division by zero.
            val layout = measurable.measure(
                createConstraints(previewWidth, previewWidth, previewHeight, previewHeight)
            )
            // Horizontal room left next to the preview, never negative. For example, maxWidth 1920
            // and previewWidth 160 give 1760, and a preview wider than maxWidth gives 0.
            val width = (maxWidth - previewWidth).coerceAtLeast(0)
            // The layout reports a size of 0×0 to its parent, so it takes no space of its own. The
            // placement block receives the measured child plus the height, widths and the two
            // captured functions.
            measureScope.layout(
                0,
                0,
                emptyMap(),
                PlayerControlsLambda78(
                    layout,
                    previewHeight,
                    maxWidth,
                    contentDescription,
                    previewWidth,
                    width,
                    accentColor
                )
            )
        }
        3 -> {
            val icon = first as ImageVector
            val contentDescription = second as String
            val isFocused = third as MutableState<*>
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val tint: Long
                // A focused button draws its icon in black; otherwise it uses the LocalPlayerWhite
                // color.
                if (isFocused.value as Boolean) {
                    // Each branch gets its own replace group, so switching focus swaps whole
                    // groups instead of reusing another branch's slots. The focused branch reads
                    // no composition local.
                    composer.startReplaceGroup(-866883604)
                    composer.end(false)
                    tint = Color.Black
                } else {
                    composer.startReplaceGroup(-866882706)
                    // The composition local is read only in the unfocused branch, so only that
                    // branch depends on LocalPlayerWhite.
                    tint = (composer.consume(LocalPlayerWhite) as Color).value
                    composer.end(false)
                }
                // Padding is applied outside the size, so the 22 dp icon sits in a 42 dp square
                // (10 + 22 + 10).
                Icon_ww6aTOc(
                    icon,
                    contentDescription,
                    size_3ABfNKs(padding_3ABfNKs(Modifier, 10f), 22f),
                    tint,
                    composer,
                    384,
                    0
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        4 -> {
            val contentFilters = first as ContentFiltersState
            @Suppress("UNCHECKED_CAST")
            val openAgePicker = second as Map<FilterPick, FocusRequester>
            val updateFilters = third as PlayerControlsLambda70
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val title = stringResource(R.string.content_filters_age, composer)
                // The row's trailing label names the display bucket derived from the current age
                // filter, not the raw filter value.
                val actionLabel = stringResource(
                    ageBucketLabelRes(Dimension.getDisplayBucket(contentFilters.ageFilter)),
                    composer
                )
                // getValue throws NoSuchElementException if the map has no FilterPick.Age entry,
                // so the caller must always supply that requester.
                val focusRequester = openAgePicker.getValue(FilterPick.Age)
                val accentColor = TakeoverCardFill
                // The click handler is rebuilt only when updateFilters differs from the previous
                // composition, or on first composition when the slot is still Composer.Empty.
                val updateChanged = composer.changed(updateFilters)
                var onClick = composer.rememberedValue()
                if (updateChanged || onClick == Composer.Empty) {
                    onClick = ProfileWizardFiltersLambda7(updateFilters, 1)
                    composer.updateRememberedValue(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                GlassActionRow_lVBtn3o(
                    title, onClick as () -> Unit, null, focusRequester, null, false, false, null, true,
                    accentColor, 0L, actionLabel, composer, 100663296, 1268
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        5 -> {
            val state = first as ContentFiltersState
            val wizard = second as ProfileWizard
            val clearAllFocus = third as FocusRequester
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val title = stringResource(R.string.content_filters_any_language, composer)
                // The "any language" row reads as selected exactly when no language is picked.
                val noLanguages = state.languages.isEmpty()
                // changedInstance compares by identity, so the bound clearLanguages reference is
                // rebuilt whenever a different wizard object is passed.
                val wizardChanged = composer.changedInstance(wizard)
                var onClick = composer.rememberedValue()
                if (wizardChanged || onClick == Composer.Empty) {
                    onClick = wizard::clearLanguages
                    composer.updateRememberedValue(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                GlassSelectRow_ElI5_7k(
                    title, noLanguages, onClick as () -> Unit, null, clearAllFocus, null,
                    TakeoverCardFill, 0L, null, true, composer, 805330944, 424
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        6 -> {
            val text = first as String
            @Suppress("UNCHECKED_CAST")
            val onClick = second as () -> Unit
            val itemFocusRequester = third as FocusRequester
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                // No callbacks are cached here; the captured onClick and focus requester go
                // straight to the row, along with the swap icon.
                GlassActionRow_lVBtn3o(
                    text, onClick, null, itemFocusRequester, null, false, false,
                    getSwapHoriz(), false, 0L, 0L, null, composer, 3072, 3956
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        7 -> {
            val clearAllFocus = first as FocusRequester
            @Suppress("UNCHECKED_CAST")
            val updateFilters = second as () -> Unit
            val itemFocusRequester = third as MutableState<*>
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val title = stringResource(R.string.content_filters_enter_pin, composer)
                // The handler is built once with no change check, so it keeps the state object
                // passed on first composition for as long as this slot lives.
                var onClick = composer.rememberedValue()
                if (onClick == Composer.Empty) {
                    onClick = VoiceSearchLambda3(itemFocusRequester, 10)
                    composer.updateRememberedValue(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                SettingRow(
                    title, "", onClick as () -> Unit, null, null, clearAllFocus, updateFilters, null, true,
                    true, null, false, composer, 906166704, 0, 3224
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        8 -> {
            val keyboardController = first as SoftwareKeyboardController
            val focusManager = second as Function1<*, *>
            @Suppress("UNCHECKED_CAST")
            val codeInputError = third as MutableState<TextFieldValue>
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                // Reading the state's value here makes this body recompose whenever the entered
                // text changes.
                val value = codeInputError.value
                var onValueChange = composer.rememberedValue()
                val empty = Composer.Empty
                // The value-change handler is created once and always writes back into the same
                // state.
                if (onValueChange == empty) {
                    onValueChange = GridScreenLambda9(codeInputError, 11)
                    composer.updateRememberedValue(onValueChange)
                }
                val keyboardOptions = KeyboardOptions(2, 6, 118)
                // Uses or rather than the short-circuit operator so both changed calls always run.
                // Each call reads and records its own slot, and skipping one would shift the slots
                // that later calls read.
                val callbacksChanged = composer.changed(keyboardController) or composer.changed(focusManager)
                var onDone = composer.rememberedValue()
                if (callbacksChanged || onDone == empty) {
                    onDone = TextInputDialogLambda0(keyboardController, focusManager, codeInputError, 1)
                    composer.updateRememberedValue(onDone)
                }
                @Suppress("UNCHECKED_CAST")
                TextStep(
                    value,
                    onValueChange as (TextFieldValue) -> Unit,
                    keyboardOptions,
                    onDone as () -> Unit,
                    width_3ABfNKs(Modifier, ProfileFieldWidth),
                    null,
                    null,
                    composer,
                    25008,
                    96
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        9 -> {
            val wizard = first as Profile
            val save = second as Function1<*, *>
            val onValueChange = third as Function1<*, *>
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val name = wizard.name
                // A profile with no avatar key is shown with the "initial" key selected.
                val selectedKey = wizard.avatarKey ?: "initial"
                val avatarColor = wizard.avatarColor
                val diameter = 48f
                // All three changed calls run every time for the same slot-order reason; a change
                // in any one of them rebuilds the selection handler.
                val inputsChanged = composer.changed(save) or composer.changed(wizard) or composer.changed(onValueChange)
                var onSelected = composer.rememberedValue()
                if (inputsChanged || onSelected == Composer.Empty) {
                    onSelected = ProfileSettingsPaneLambda24(save, wizard, onValueChange, 2)
                    composer.updateRememberedValue(onSelected)
                }
                AvatarColorGrid_aA_HZ9I(
                    name, selectedKey, avatarColor, diameter, onSelected as Function1<*, *>, null,
                    false, null, composer, 3072, 224
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        10 -> {
            val review = first as TitleReview
            val verticalScroll = second as ScrollState
            val canScrollForward = third as State<*>
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val maxHeight = MODAL_MAX_HEIGHT
                // The column is capped at MODAL_MAX_HEIGHT, with no minimum height. It then gets
                // 24 dp padding on start, top and end, and 4 dp at the bottom.
                val modifier = `heightIn_VpY3zN4$default`(Modifier, 0f, maxHeight, 1)
                val padding = 24f
                val paddedModifier = padding_qDBjuR0(modifier, padding, padding, padding, 4f)
                val horizontalAlignment = Alignment.CenterHorizontally
                // Children stack from the top and are centered horizontally.
                val measurePolicy = columnMeasurePolicy(Arrangement.Top, horizontalAlignment, composer, 48)
                val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalScope()
                val materializedModifier = AbsoluteAlignment.materializeModifier(composer, paddedModifier)
                val constructor = ComposeUiNode.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                Stack.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Stack.set_impl(composer, materializedModifier, ComposeUiNode.SetModifier)
                val spoiler = review.spoiler
                val white = Color.White
                val sectionText = GlassTokens.SectionText
                ReviewHeader_9z6LAg8(review, spoiler, white, sectionText, composer, 384)
                Spacer(composer, height_3ABfNKs(Modifier, 16f))
                val text = review.text
                val bodyLarge = (composer.consume(LocalTypography) as Typography).bodyLarge
                val textColor = Color.`copy_wmQWz5c$default`(0.9f, white)
                if (!(1.0f > 0.0)) {
                    androidx.compose.foundation.layout.internal.throwIllegalArgumentException(
                        "invalid weight; must be greater than zero"
                    )
                }
                // Weight 1 with fill set to false gives the review text whatever height remains
                // after the header, the 16 dp spacer and the bottom indicator. The vertical scroll
                // lets longer text be read inside that space. The text is white at 0.9 alpha in
                // the bodyLarge style.
                Text__4IGK_g(
                    text,
                    `scroll$default`(fillMaxWidth(LayoutWeightElement(1.0f, false), 1.0f), verticalScroll, true),
                    textColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, bodyLarge,
                    composer, 384, 0, 65528
                )
                // While more text lies below, a down arrow is shown. Otherwise a 28 dp spacer of
                // the same height takes its place, so the text area keeps its height when the end
                // is reached.
                if (canScrollForward.value as Boolean) {
                    composer.startReplaceGroup(1403935548)
                    Icon_ww6aTOc(
                        getKeyboardArrowDown(),
                        stringResource(R.string.person_scroll_for_more, composer),
                        size_3ABfNKs(Modifier, 28f),
                        sectionText,
                        composer,
                        384,
                        0
                    )
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(1404230575)
                    Spacer(composer, height_3ABfNKs(Modifier, 28f))
                    composer.end(false)
                }
                // Closes the column node opened above; every child emitted since startReusableNode
                // belongs to it.
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        else -> {
            val onAdjust = first as SubtitleStyleCallbacks
            val stack = second as EocdRecord
            val canDelete = third as Modifier
            val composer = p2 as GapComposer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 1, changed and 17 != 16)) {
                val title = stringResource(R.string.player_subtitle_style_reset, composer)
                // The reset callback is taken from the subtitle style callbacks and passed
                // straight to the row as its click action.
                val onReset = onAdjust.onReset
                val entryCount = stack.entryCount
                val centralDirectoryOffset = stack.centralDirectoryOffset
                // The focus-properties block is created once, with id 3, and reused. It is layered
                // onto the captured modifier passed in third.
                var focusPropertiesBlock = composer.rememberedValue()
                if (focusPropertiesBlock == Composer.Empty) {
                    focusPropertiesBlock = `AsyncImagePainter$$ExternalSyntheticLambda0`(3)
                    composer.updateRememberedValue(focusPropertiesBlock)
                }
                GlassActionRow_lVBtn3o(
                    title,
                    onReset,
                    focusProperties(canDelete, focusPropertiesBlock as Function1<*, *>),
                    null,
                    null,
                    false,
                    false,
                    null,
                    false,
                    entryCount,
                    centralDirectoryOffset,
                    null,
                    composer,
                    0,
                    2552
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
    }
}
