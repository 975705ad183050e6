package androidx.core.view

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.Log
import android.util.SparseBooleanArray
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.inputmethod.ExtractedText
import androidx.activity.compose.BackHandlerKt
import androidx.collection.internal.Lock
import androidx.compose.animation.`AnimatedVisibilityKt$AnimatedVisibility$6`
import androidx.compose.animation.`CrossfadeKt$Crossfade$1`
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.animation.core.AnimatableKt
import androidx.compose.animation.core.ArcSpline
import androidx.compose.animation.core.EasingKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.grid.`GridCells$Fixed`
import androidx.compose.foundation.lazy.grid.LazyGridStateKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.`SnapshotStateKt__ProduceStateKt$produceState$5$1`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusTraversalKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.geometry.SizeKt as GeometrySizeKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.`ContentScale$Companion`
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.ParagraphInfo
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpKt
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.`AndroidDialog_androidKt$Dialog$3`
import androidx.compose.ui.window.`AndroidDialog_androidKt$Dialog$dialog$1$1$1`
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$9`
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$popupId$1`
import androidx.compose.ui.window.`AndroidPopup_androidKt$SimpleStack$1`
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWrapper
import androidx.compose.ui.window.`DialogWrapper$2`
import androidx.core.math.MathUtils
import androidx.emoji2.text.`DefaultEmojiCompatConfig$DefaultEmojiCompatConfigHelper_API28`
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.emoji2.text.`FontRequestEmojiCompatConfig$FontRequestMetadataLoader`
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.`Lifecycle$State`
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.`FlowExtKt$collectAsStateWithLifecycle$1$1`
import androidx.lifecycle.compose.LocalLifecycleOwnerKt
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.`Player$Commands`
import androidx.media3.common.util.Consumer
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.`SubtitleParser$OutputOptions`
import androidx.media3.session.`MediaSession$MediaItemsWithStartPosition`
import androidx.media3.ui.compose.state.PresentationState
import androidx.media3.ui.compose.state.`PresentationStateKt$rememberPresentationState$1$1`
import androidx.media3.ui.compose.state.`PresentationStateKt$rememberPresentationState$2$1`
import androidx.recyclerview.widget.`GapWorker$1`
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.`RecyclerView$LayoutManager`
import androidx.recyclerview.widget.`RecyclerView$State`
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonBorder
import androidx.tv.material3.ButtonColors
import androidx.tv.material3.ButtonGlow
import androidx.tv.material3.`ButtonKt$ButtonImpl$2`
import androidx.tv.material3.`ButtonKt$ButtonImpl$3`
import androidx.tv.material3.ButtonScale
import androidx.tv.material3.ButtonShape
import androidx.tv.material3.ClickableSurfaceBorder
import androidx.tv.material3.ClickableSurfaceColors
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ClickableSurfaceGlow
import androidx.tv.material3.ClickableSurfaceScale
import androidx.tv.material3.ClickableSurfaceShape
import androidx.tv.material3.`MaterialThemeKt$MaterialTheme$2`
import androidx.tv.material3.SurfaceKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.`TextKt$ProvideTextStyle$1`
import androidx.tv.material3.`TextKt$Text$1`
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.`MainActivity$onCreate$1$1$20$1`
import app.selvivia.androidtv.`MainActivity$onCreate$1$1$21$1`
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.`AddonDerivedAgeResolverKt$resolveAddonDerivedAges$resolved$1`
import app.selvivia.androidtv.data.AvatarAssetsKt
import app.selvivia.androidtv.domain.model.EpisodeProgress
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.network.`BackendHttpClient$hideTitle$2`
import app.selvivia.androidtv.network.ExtraValue
import app.selvivia.androidtv.ui.`LibraryViewModel$continueWatchingItems$3$1$1$metas$2`
import app.selvivia.androidtv.ui.SelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.components.`AddToWatchlistFlowKt$AddToWatchlistFlow$10`
import app.selvivia.androidtv.ui.components.`AvatarPickerDialogKt$AvatarGridItem$2`
import app.selvivia.androidtv.ui.components.`AvatarPickerDialogKt$AvatarGridItem$3`
import app.selvivia.androidtv.ui.components.`AvatarPickerDialogKt$AvatarPickerDialog$3`
import app.selvivia.androidtv.ui.components.`AvatarPickerDialogKt$ColorPickerContent$1$1`
import app.selvivia.androidtv.ui.components.`AvatarPickerDialogKt$FacePickerContent$1$1`
import app.selvivia.androidtv.ui.components.`AvatarPickerDialogKt$FacePickerContent$2$2`
import app.selvivia.androidtv.ui.components.`ContextMenuKt$ContextMenu$2$2$2`
import app.selvivia.androidtv.ui.components.`ContextMenuKt$ContextMenuItem$2`
import app.selvivia.androidtv.ui.components.`ContextMenuKt$ContextMenuItem$3`
import app.selvivia.androidtv.ui.components.`DeleteWatchlistDialogKt$DialogButton$2`
import app.selvivia.androidtv.ui.components.`ExitConfirmationDialogKt$ExitConfirmationDialog$1`
import app.selvivia.androidtv.ui.components.`ExitConfirmationDialogKt$ExitConfirmationDialog$2`
import app.selvivia.androidtv.ui.components.`HubRowKt$HubRow$4$1`
import app.selvivia.androidtv.ui.components.ModalDefaults
import app.selvivia.androidtv.ui.components.`PinEntryDialogKt$PinDigitButton$3`
import app.selvivia.androidtv.ui.components.`PinEntryDialogKt$PinDigitButton$4`
import app.selvivia.androidtv.ui.components.`ProfileKeyEntryDialogKt$ProfileKeyEntryDialog$1$1`
import app.selvivia.androidtv.ui.components.`ProfileKeyEntryDialogKt$ProfileKeyEntryDialog$2$1`
import app.selvivia.androidtv.ui.components.`SideHeroKt$SideHero$1$1$1`
import app.selvivia.androidtv.ui.components.StremioImageKt
import app.selvivia.androidtv.ui.components.`TextInputDialogKt$TextInputDialog$2`
import app.selvivia.androidtv.ui.components.`UpdateDialogKt$UpdateDialog$3$1`
import app.selvivia.androidtv.ui.components.`SelviViaButtonsKt$GhostButton$3`
import app.selvivia.androidtv.ui.screens.`ProfilesScreenKt$CreateProfileDialog$2`
import app.selvivia.androidtv.ui.shell.`AppShellKt$AppShell$6$1`
import app.selvivia.androidtv.ui.theme.HdrColorsKt
import app.selvivia.androidtv.utils.AppLog
import coil.compose.AsyncImageKt
import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.`FlowKt__ZipKt$combine$1$1`
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.SemaphoreKt
import okhttp3.`Request$Builder`

/**
 * Holds a target in mWindow whose expected type depends on classId: show() casts it to Window when
 * classId is 0 and to WindowInsetsController otherwise. A caller must therefore pair the two
 * consistently, or the cast throws ClassCastException at the first show(). Both branches of show()
 * also read mSoftwareKeyboardControllerCompat.arcs, cast it to ArcSpline and call show() on it.
 */
open class `WindowInsetsControllerCompat$Impl23`(
    @JvmField val mWindow: Any,
    @JvmField val mSoftwareKeyboardControllerCompat: ArcSpline,
    @JvmField val classId: Int,
) {
    companion object {
        @JvmField
        var shouldIgnorePerformancePoints: Boolean? = null

        /**
         * Shows the avatar picker inside the shared Dialog. A single remembered step state is
         * shared by the back handler, the dismiss request and the dialog content. The two
         * callbacks are cached and rebuilt only when dismissLocked or onDismiss change.
         */
        @JvmStatic
        fun AvatarPickerDialog(
            profileName: String,
            currentAvatar: String?,
            currentColor: Long?,
            onAvatarSelected: Function2<*, *, *>,
            onDismiss: Function0<*>,
            dismissLocked: Boolean,
            composer: ComposerImpl,
            changed: Int,
        ) {
            // Opens a restart group so the runtime can re-run this function on its own when state
            // it read changes. It must be matched by endRestartGroup at the bottom on every path,
            // including the skip path.
            composer.startRestartGroup(-1301489918)
            // Each parameter owns a three-bit slot in changed: profileName uses mask 0xe,
            // currentAvatar 0x70, and so on, shifting by three per parameter. When the caller left
            // a slot at zero, the composer compares the argument with the value it stored last
            // time. It then writes 4 (different) or 2 (same) for the first slot, 32 or 16 for the
            // second, 256 or 128 for the third, and so on.
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(profileName)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(currentAvatar)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(currentColor)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onAvatarSelected)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changedInstance(onDismiss)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composer.changed(dismissLocked)) 131072 else 65536)
            }
            // Skips only when all six slots read "same": 74898 is 2+16+128+1024+8192+65536. If any
            // argument differs, or the composer is not in skipping mode, the whole body runs again
            // and the dialog is re-emitted.
            if ((dirty and 0x5b6db) == 74898 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(106735843)
                // Created once on first composition, when the slot still holds the Empty marker,
                // and reused afterwards. The state starts at null. With NeverEqualPolicy, every
                // write notifies readers even when the new value equals the old one.
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    remembered = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.`INSTANCE$3`)
                    composer.updateRememberedValue(remembered)
                }
                val step = remembered as MutableState<*>
                composer.end(false)
                composer.startReplaceGroup(106737996)
                val lockedBits = dirty and 0x70000
                val dismissBits = dirty and 0xe000
                // Reads the dirty slots rather than re-comparing: 131072 means dismissLocked was
                // reported different and 16384 means onDismiss was. The remembered back callback
                // is replaced only then, or on first composition. Otherwise BackHandler keeps
                // receiving the same instance.
                val backInvalid = (lockedBits == 131072) or (dismissBits == 16384)
                var onBack = composer.rememberedValue()
                if (backInvalid || onBack === empty) {
                    // Built from the same captured values as the dismiss callback below
                    // (dismissLocked, onDismiss, step); only the trailing argument differs, 1 here
                    // and 2 there.
                    onBack = `AppShellKt$AppShell$6$1`(dismissLocked, onDismiss, step, 1)
                    composer.updateRememberedValue(onBack)
                }
                composer.end(false)
                // Receives the cached callback. Because it is remembered, recompositions with
                // unchanged dismissLocked and onDismiss hand BackHandler an identical function
                // object.
                BackHandlerKt.BackHandler(false, onBack as Function0<*>, composer, 0, 1)
                composer.startReplaceGroup(106748095)
                // Same condition as backInvalid. It is evaluated again so the dismiss callback in
                // its own replace group is rebuilt under exactly the same rules.
                val dismissInvalid = (lockedBits == 131072) or (dismissBits == 16384)
                var onDismissRequest = composer.rememberedValue()
                if (dismissInvalid || onDismissRequest === empty) {
                    onDismissRequest = `AppShellKt$AppShell$6$1`(dismissLocked, onDismiss, step, 2)
                    composer.updateRememberedValue(onDismissRequest)
                }
                composer.end(false)
                // The content lambda is remembered under its own key and captures every argument
                // plus the shared step state. The flags value 432 (0x1b0) marks Dialog's
                // properties and content slots as fixed. Dialog's skip test reads fixed slots as
                // unchanged, so only onDismissRequest is left for Dialog to compare.
                Dialog(
                    onDismissRequest as Function0<*>,
                    DialogProperties(3),
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1314627701,
                        `AvatarPickerDialogKt$AvatarPickerDialog$3`(
                            profileName, currentAvatar, dismissLocked, onDismiss, currentColor, onAvatarSelected, step
                        ),
                        composer
                    ),
                    composer,
                    432,
                    0
                )
            }
            // endRestartGroup returns null when nothing read in this pass can invalidate the
            // group. Otherwise the stored block is given every original argument and the original
            // changed value, so a later recomposition can repeat this exact call.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `AnimatedVisibilityKt$AnimatedVisibility$6`(
                    profileName, currentAvatar, currentColor, onAvatarSelected, onDismiss, dismissLocked, changed
                )
            }
        }

        /**
         * Adapts the Button* style holders to the ClickableSurface* holders that Surface_05tvjtU
         * takes, then draws the content inside a Surface. Ten parameters fill the slots of
         * changed. The remaining three (contentPadding, interactionSource, content) go to
         * changed1, because one Int cannot hold thirteen three-bit slots.
         */
        @JvmStatic
        fun ButtonImpl_TCVpFMg(
            onClick: Function0<*>,
            modifier: Modifier,
            onLongClick: Function0<*>?,
            enabled: Boolean,
            scale: ButtonScale,
            glow: ButtonGlow,
            shape: ButtonShape,
            colors: ButtonColors,
            tonalElevation: Float,
            border: ButtonBorder,
            contentPadding: PaddingValuesImpl,
            interactionSource: MutableInteractionSourceImpl?,
            content: ComposableLambdaImpl,
            composer: ComposerImpl,
            changed: Int,
            changed1: Int,
        ) {
            composer.startRestartGroup(-732537535)
            var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(onClick)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changedInstance(onLongClick)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.changed(enabled)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.changed(scale)) 16384 else 8192)
            }
            if ((changed and 0x30000) == 0) {
                dirty = dirty or (if (composer.changed(glow)) 131072 else 65536)
            }
            if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (composer.changed(shape)) 1048576 else 524288)
            }
            if ((changed and 0xc00000) == 0) {
                dirty = dirty or (if (composer.changed(colors)) 8388608 else 4194304)
            }
            if ((changed and 0x6000000) == 0) {
                dirty = dirty or (if (composer.changed(tonalElevation)) 67108864 else 33554432)
            }
            if ((changed and 0x30000000) == 0) {
                dirty = dirty or (if (composer.changed(border)) 536870912 else 268435456)
            }
            // Second dirty word for the parameters that spill over, using the same 4/2, 32/16 and
            // 256/128 encoding starting again from bit 1.
            var dirty1 = if ((changed1 and 6) == 0) changed1 or (if (composer.changed(contentPadding)) 4 else 2) else changed1
            if ((changed1 and 0x30) == 0) {
                dirty1 = dirty1 or (if (composer.changed(interactionSource)) 32 else 16)
            }
            if ((changed1 and 0x180) == 0) {
                dirty1 = dirty1 or (if (composer.changedInstance(content)) 256 else 128)
            }
            // 306783378 (0x12492492) is the "same" bit of each of the ten slots in dirty, and 146
            // (2+16+128) is the same test for the three slots in dirty1. Both words must agree
            // before the previous output is reused.
            if ((dirty and 0x12492493) == 306783378 && (dirty1 and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Wraps the caller's modifier in a semantics node whose properties come from
                // `TextKt$Text$1`.`INSTANCE$1`. The false argument keeps descendants from being
                // merged into it.
                val semanticsModifier = SemanticsModifierKt.semantics(modifier, false, `TextKt$Text$1`.`INSTANCE$1`)
                // Each Button* holder is copied field by field into the matching ClickableSurface*
                // holder, so the default, focused, pressed, disabled and focused-disabled states
                // map one to one. A state added to a Button holder has no effect unless it is
                // copied here as well.
                val surfaceScale = ClickableSurfaceScale(
                    scale.scale, scale.focusedScale, scale.pressedScale, scale.disabledScale, scale.focusedDisabledScale
                )
                val surfaceGlow = ClickableSurfaceGlow(glow.glow, glow.focusedGlow, glow.pressedGlow)
                val surfaceShape = ClickableSurfaceShape(
                    shape.shape, shape.focusedShape, shape.pressedShape, shape.disabledShape, shape.focusedDisabledShape
                )
                val surfaceColors = ClickableSurfaceColors(
                    colors.containerColor,
                    colors.contentColor,
                    colors.focusedContainerColor,
                    colors.focusedContentColor,
                    colors.pressedContainerColor,
                    colors.pressedContentColor,
                    colors.disabledContainerColor,
                    colors.disabledContentColor
                )
                // (dirty and 0x1f8e) passes on the onClick (0xe), onLongClick (0x380) and enabled
                // (0x1c00) slots. The modifier slot is left out because Surface receives the new
                // semantics modifier. (dirty shr 12) and 0xe000 moves the tonalElevation slot from
                // bits 25-27 down to Surface's fifth slot. In the second word, the
                // interactionSource slot shifts from 0x30 down to 0xe, and 0x30 marks the content
                // slot as fixed.
                SurfaceKt.Surface_05tvjtU(
                    onClick,
                    semanticsModifier,
                    onLongClick,
                    enabled,
                    tonalElevation,
                    surfaceShape,
                    surfaceColors,
                    surfaceScale,
                    ClickableSurfaceBorder(
                        border.border,
                        border.focusedBorder,
                        border.pressedBorder,
                        border.disabledBorder,
                        border.focusedDisabledBorder
                    ),
                    surfaceGlow,
                    interactionSource,
                    ThreadMap_jvmKt.composableLambda(composer, 1994876512, `ButtonKt$ButtonImpl$2`(contentPadding, 0, content)),
                    composer,
                    (dirty and 0x1f8e) or ((dirty shr 12) and 0xe000),
                    ((dirty1 shr 3) and 0xe) or 0x30,
                    0
                )
            }
            // The restart block receives both changed words, so a repeated call decodes the same
            // caller-supplied slots.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `ButtonKt$ButtonImpl$3`(
                    onClick, modifier, onLongClick, enabled, scale, glow, shape, colors, tonalElevation,
                    border, contentPadding, interactionSource, content, changed, changed1
                )
            }
        }

        /**
         * Shows a confirmation for deleting a watchlist through the shared Dialog, with two focus
         * requesters kept stable across recompositions. onConfirm may be null and is passed
         * unchanged into the content lambda.
         */
        @JvmStatic
        fun DeleteWatchlistDialog(
            watchlistName: String?,
            itemCount: Int,
            provider: ListProvider?,
            onConfirm: `MainActivity$onCreate$1$1$21$1`?,
            onDismiss: Function0<*>,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(1588338629)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(true)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(watchlistName)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(itemCount)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changed(provider)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changedInstance(onConfirm)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composer.changedInstance(onDismiss)) 131072 else 65536)
            }
            // Same six-slot test as in AvatarPickerDialog: 74898 is the sum of the "same" value of
            // every slot.
            if ((dirty and 0x5b6db) == 74898 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Read once per composition and captured by the content lambda below, so a change
                // to it shows only after this function recomposes.
                val dialogBackgroundColor = ModalDefaults.dialogBackgroundColor
                composer.startReplaceGroup(356399453)
                val remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                // On first composition the slot holds Empty and the value returned by m is used.
                // Later passes reuse the stored object, so each requester keeps its identity while
                // the dialog stays in composition.
                val firstRequester =
                    (if (remembered === empty) `Scale$$ExternalSyntheticOutline0`.m(composer) else remembered) as FocusRequester
                // Advances to the next remembered slot inside the same replace group. The key
                // 356401405 and the false flag are passed straight to m.
                val remembered2 = `Scale$$ExternalSyntheticOutline0`.m(356401405, composer, false)
                val secondRequester =
                    (if (remembered2 === empty) `Scale$$ExternalSyntheticOutline0`.m(composer) else remembered2) as FocusRequester
                composer.end(false)
                // ((dirty shr 15) and 0xe) moves the onDismiss slot from bits 16-18 down to
                // Dialog's first slot, so Dialog does not compare onDismiss a second time. 0x1b0
                // marks properties and content as fixed.
                Dialog(
                    onDismiss,
                    DialogProperties(3),
                    ThreadMap_jvmKt.rememberComposableLambda(
                        83957660,
                        `TextInputDialogKt$TextInputDialog$2`(
                            onDismiss, dialogBackgroundColor, watchlistName, itemCount, provider,
                            secondRequester, onConfirm, firstRequester
                        ),
                        composer
                    ),
                    composer,
                    ((dirty shr 15) and 0xe) or 0x1b0,
                    0
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `AndroidPopup_androidKt$Popup$9`(watchlistName, itemCount, provider, onConfirm, onDismiss, changed)
            }
        }

        /**
         * Hosts composable content in a DialogWrapper. The wrapper is created once per hosting
         * View and Density, fed the latest content through rememberUpdatedState, and is kept in
         * step with the current dismiss callback, properties and layout direction. The default bit
         * 2 marks properties as omitted, in which case DialogProperties(7) is used.
         */
        @JvmStatic
        fun Dialog(
            onDismissRequest: Function0<*>,
            properties: DialogProperties,
            content: ComposableLambdaImpl,
            composer: ComposerImpl,
            changed: Int,
            default: Int,
        ) {
            composer.startRestartGroup(-2032877254)
            var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(onDismissRequest)) 4 else 2) or changed else changed
            val defaultProperties = default and 2
            var dialogProperties = properties
            // When properties was defaulted, its slot is forced to 0x30 (fixed), so the
            // placeholder value the caller passed is never compared.
            if (defaultProperties != 0) {
                dirty = dirty or 0x30
            } else if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(properties)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changedInstance(content)) 256 else 128)
            }
            // 146 is 2+16+128: all three slots unchanged or fixed.
            if ((dirty and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (defaultProperties != 0) {
                    dialogProperties = DialogProperties(7)
                }
                // Reading these composition locals subscribes Dialog to them, so a new View,
                // Density or LayoutDirection recomposes it.
                val view = composer.consume(AndroidCompositionLocals_androidKt.LocalView) as View
                val density = composer.consume(CompositionLocalsKt.LocalDensity) as Density
                val layoutDirection = composer.consume(CompositionLocalsKt.LocalLayoutDirection) as LayoutDirection
                val compositionContext = AnchoredGroupPath.rememberCompositionContext(composer)
                // Content is wrapped in updated state. The dialog's own composition therefore
                // always reads the latest content lambda without recreating the wrapper.
                val currentContent = AnchoredGroupPath.rememberUpdatedState(content, composer)
                // Kept through rememberSaveable, so the same UUID is restored with saved instance
                // state instead of being replaced whenever the host is recreated.
                val dialogId = RectKt.rememberSaveable(
                    arrayOfNulls<Any>(0),
                    null,
                    `AndroidPopup_androidKt$Popup$popupId$1`.`INSTANCE$1`,
                    composer,
                    3072,
                    6
                ) as UUID
                // Only a new View or Density recreates the wrapper. Changes to onDismissRequest,
                // properties or layout direction are delivered through the SideEffect below
                // instead.
                val hostChanged = composer.changed(view) or composer.changed(density)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (hostChanged || remembered === empty) {
                    val created = DialogWrapper(onDismissRequest, dialogProperties, view, layoutDirection, density, dialogId)
                    remembered = created
                    val dialogContent = ComposableLambdaImpl(
                        `AndroidDialog_androidKt$Dialog$dialog$1$1$1`(currentContent, 0),
                        true,
                        488261145
                    )
                    val dialogLayout = created.dialogLayout
                    // The parent composition context must be set before the composition is
                    // created, so the dialog's content inherits this composition's locals and
                    // state.
                    dialogLayout.setParentCompositionContext(compositionContext)
                    dialogLayout.`content$delegate`.value = dialogContent
                    dialogLayout.shouldCreateCompositionOnAttachedToWindow = true
                    // Enforces the precondition of creating a composition: without a parent
                    // context and with the layout not attached to a window, it throws rather than
                    // composing with no parent.
                    if (dialogLayout.parentContext == null && !dialogLayout.isAttachedToWindow) {
                        throw IllegalStateException(
                            "createComposition requires either a parent reference or the View to be attachedto a window. Attach the View or call setParentCompositionReference."
                        )
                    }
                    dialogLayout.ensureCompositionCreated()
                    composer.updateRememberedValue(remembered)
                }
                val wrapper = remembered as DialogWrapper
                // DisposableEffect keyed on the wrapper re-runs its effect, disposing the previous
                // one, whenever a different wrapper is remembered. It is also disposed when Dialog
                // leaves composition. The effect body comes from `DialogWrapper$2`.
                val wrapperChanged = composer.changedInstance(wrapper)
                var dispose = composer.rememberedValue()
                if (wrapperChanged || dispose === empty) {
                    dispose = `DialogWrapper$2`(wrapper, 1)
                    composer.updateRememberedValue(dispose)
                }
                AnchoredGroupPath.DisposableEffect(wrapper, dispose as Function1<*, *>, composer)
                // The update callback is rebuilt when the wrapper instance changes, when
                // onDismissRequest was reported different (slot value 4), when properties was
                // reported different (32), or when the layout direction changed.
                val updateChanged = composer.changedInstance(wrapper) or
                        ((dirty and 0xe) == 4) or
                        ((dirty and 0x70) == 32) or
                        composer.changed(layoutDirection)
                var update = composer.rememberedValue()
                if (updateChanged || update === empty) {
                    update = `BackendHttpClient$hideTitle$2`(wrapper, onDismissRequest, dialogProperties, layoutDirection, 3)
                    composer.updateRememberedValue(update)
                }
                // SideEffect runs after every successful composition. The update captured above
                // therefore reaches the wrapper only once the composition has been applied, never
                // for an abandoned one.
                AnchoredGroupPath.SideEffect(update as Function0<*>, composer)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart block receives default as well, so a repeated call falls back to
                // DialogProperties(7) again when properties was omitted.
                scope.block = `AndroidDialog_androidKt$Dialog$3`(onDismissRequest, dialogProperties, content, changed, default, 0)
            }
        }

        /**
         * Shows an exit confirmation through the shared Dialog, but only while visible is true;
         * otherwise nothing is emitted.
         */
        @JvmStatic
        fun ExitConfirmationDialog(
            visible: Boolean,
            onConfirm: Function0<*>,
            onDismiss: Function0<*>,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(1713297586)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(visible)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changedInstance(onConfirm)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(onDismiss)) 256 else 128)
            }
            // Three slots, so the mask is 0x2db and 146 is 2+16+128.
            if ((dirty and 0x2db) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Returns early without emitting anything. The restart group is still closed here,
                // and a restart block is still stored, so that a later change of visible can
                // recompose this function and show the dialog.
                if (!visible) {
                    val scope = composer.endRestartGroup()
                    if (scope != null) {
                        scope.block = `ExitConfirmationDialogKt$ExitConfirmationDialog$1`(visible, onConfirm, onDismiss, changed, 0)
                    }
                    return
                }
                val dialogBackgroundColor = ModalDefaults.dialogBackgroundColor
                composer.startReplaceGroup(-2028520158)
                val remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                val firstRequester =
                    (if (remembered === empty) `Scale$$ExternalSyntheticOutline0`.m(composer) else remembered) as FocusRequester
                val remembered2 = `Scale$$ExternalSyntheticOutline0`.m(-2028518206, composer, false)
                val secondRequester =
                    (if (remembered2 === empty) `Scale$$ExternalSyntheticOutline0`.m(composer) else remembered2) as FocusRequester
                composer.end(false)
                // ((dirty shr 6) and 0xe) moves the onDismiss slot from bits 7-9 down to Dialog's
                // first slot.
                Dialog(
                    onDismiss,
                    DialogProperties(3),
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -802731063,
                        `ExitConfirmationDialogKt$ExitConfirmationDialog$2`(
                            onDismiss, dialogBackgroundColor, secondRequester, onConfirm, firstRequester
                        ),
                        composer
                    ),
                    composer,
                    ((dirty shr 6) and 0xe) or 0x1b0,
                    0
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `ExitConfirmationDialogKt$ExitConfirmationDialog$1`(visible, onConfirm, onDismiss, changed, 1)
            }
        }

        /**
         * Packs x into the high 32 bits and y into the low 32 bits. Masking y with 0xffffffff
         * stops a negative y from sign-extending over x. For example, x=3 and y=-1 give
         * 0x00000003FFFFFFFF.
         */
        @JvmStatic
        fun IntOffset(x: Int, y: Int): Long {
            return (y.toLong() and 0xffffffffL) or (x.toLong() shl 32)
        }

        /**
         * Shows a choice of list types through the shared Dialog, with one entry per option in a
         * requester list kept across recompositions. No skip test is made, so the body runs on
         * every recomposition of this function.
         */
        @JvmStatic
        fun ListTypeChoiceDialog(options: ArrayList<*>, onDismiss: Function0<*>, composer: ComposerImpl, changed: Int) {
            composer.startRestartGroup(98475306)
            val dialogBackgroundColor = ModalDefaults.dialogBackgroundColor
            val size = options.size
            composer.startReplaceGroup(540410605)
            // The requester list is rebuilt only when the number of options changes. Options
            // replaced with the same count keep the previous list.
            val sizeChanged = composer.changed(size)
            var remembered = composer.rememberedValue()
            if (sizeChanged || remembered === `Composer$Companion`.Empty) {
                val count = options.size
                val created = ArrayList<Any?>(count)
                remembered = created
                var index = 0
                // index is advanced only through the value m returns; the loop ends once that
                // value reaches count.
                while (index < count) {
                    index = `SVG$Unit$EnumUnboxingLocalUtility`.m(created, index, 1)
                }
                composer.updateRememberedValue(remembered)
            }
            val requesters = remembered as List<*>
            composer.end(false)
            // ((changed shr 3) and 0xe) moves the onDismiss slot from bits 4-6 down to Dialog's
            // first slot.
            Dialog(
                onDismiss,
                DialogProperties(3),
                ThreadMap_jvmKt.rememberComposableLambda(
                    1795628339,
                    `LibraryViewModel$continueWatchingItems$3$1$1$metas$2`(onDismiss, dialogBackgroundColor, options, requesters),
                    composer
                ),
                composer,
                ((changed shr 3) and 0xe) or 0x1b0,
                0
            )
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `TextKt$ProvideTextStyle$1`(options, onDismiss, changed, 10)
            }
        }

        /**
         * Draws a full-screen black box holding the background image, a dark scrim, an optional
         * status line at the top start and a centred element. The centred element is the message
         * if there is one, otherwise the logo image, otherwise the title text. The logo and title
         * fade by a pulsing alpha when pulse is true. The modifier argument is not applied: both
         * paths of the body use the empty Modifier instead.
         */
        @JvmStatic
        fun PlayerLoadingOverlay(
            background: String?,
            logo: String?,
            fallbackBackground: String?,
            title: String?,
            status: String?,
            pulse: Boolean,
            message: String?,
            modifier: Modifier?,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(2016454369)
            // Seven three-bit slots, from background (0xe) to message (0x380000), filled with the
            // same different/same values as elsewhere.
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(background)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(logo)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(fallbackBackground)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changed(title)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changed(status)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composer.changed(pulse)) 131072 else 65536)
            }
            if ((changed and 0x380000) == 0) {
                dirty = dirty or (if (composer.changed(message)) 1048576 else 524288)
            }
            // Forces the modifier slot to fixed, so the modifier argument never prevents skipping.
            dirty = dirty or 0xc00000
            val appliedModifier: Modifier?
            if ((dirty and 0x16db6db) == 4793490 && composer.skipping) {
                composer.skipToGroupEnd()
                appliedModifier = modifier
            } else {
                val companion = `Modifier$Companion`.`$$INSTANCE`
                val fillMaxSize = SizeKt.FillWholeMaxSize
                val black = Color.Black
                val rectangleShape = ColorKt.RectangleShape
                // Outer box: fills the available size, painted black with a rectangle shape,
                // children aligned to the top start.
                val backgroundModifier = ImageKt.background_bw27NRU(fillMaxSize, black, rectangleShape)
                val topStart = `Alignment$Companion`.TopStart
                val outerPolicy = BoxKt.maybeCachedBoxMeasurePolicy(topStart, false)
                val compoundKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalScope()
                val outerModifier = Actual_jvmKt.materializeModifier(composer, backgroundModifier)
                val constructor = `ComposeUiNode$Companion`.Constructor
                // Nodes can be emitted only through an Applier. Without one, invalidApplier is
                // called and the function aborts.
                val validApplier = composer.applier is Applier<*>
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                // When inserting, a new layout node is created; on recomposition the existing node
                // at this position is reused. Both paths then set the same four properties.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                AnchoredGroupPath.set_impl(composer, outerPolicy, setMeasurePolicy)
                val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                AnchoredGroupPath.set_impl(composer, localMap, setLocals)
                val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                // The key hash is written only on insertion or when it differs from the stored
                // one, so unchanged nodes are not updated again.
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                }
                val setModifier = `ComposeUiNode$Companion`.SetModifier
                AnchoredGroupPath.set_impl(composer, outerModifier, setModifier)
                val boxScope = BoxScopeInstance.INSTANCE
                // Uses background when it is non-null and falls back to fallbackBackground
                // otherwise. A blank but non-null background is still passed on as it is.
                StremioImageKt.StremioImage_4MLR_XI(
                    if (background == null) fallbackBackground else background,
                    null, fillMaxSize, null, null, null, null, null, null, null, null, null,
                    composer, 432, 0, 4088
                )
                // A full-size box painted black at 0.7 alpha over the image, so the text and logo
                // drawn later stay readable.
                BoxKt.Box(
                    ImageKt.background_bw27NRU(fillMaxSize, Color.`copy_wmQWz5c$default`(0.7f, black), rectangleShape),
                    composer,
                    6
                )
                composer.startReplaceGroup(1690311339)
                // The status line is only shown while no message replaces it
                if (status != null && !status.isBlank() && (message == null || message.isBlank())) {
                    // (dirty shr 12) and 0xe moves the status slot from bits 13-15 down to Text's
                    // first slot.
                    val headlineSmall = (composer.consume(TypographyKt.LocalTypography) as Typography).headlineSmall
                    val statusColor = Color.`copy_wmQWz5c$default`(
                        0.7f,
                        (composer.consume(HdrColorsKt.LocalPlayerWhite) as Color).value
                    )
                    val alignedModifier = boxScope.align(companion, topStart)
                    val padding = 24f
                    TextKt.Text__4IGK_g(
                        status,
                        OffsetKt.`padding_qDBjuR0$default`(alignedModifier, padding, padding, 0f, 0f, 12),
                        statusColor, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, headlineSmall,
                        composer, (dirty shr 12) and 0xe, 3120, 55288
                    )
                }
                composer.end(false)
                // Runs an infinite transition from the initial value to 1f with a 1200-step tween
                // on FastOutSlowInEasing. With pulse false the initial and target values are both
                // 1f, so alpha stays at 1 and nothing visibly pulses.
                val alpha = AnimatableKt.animateFloat(
                    AnimatableKt.rememberInfiniteTransition("pulse", composer, 0),
                    if (pulse) 0f else 1f,
                    1f,
                    AnimatableKt.`infiniteRepeatable_9IiC70o$default`(
                        AnimatableKt.`tween$default`(1200, 0, EasingKt.FastOutSlowInEasing, 2),
                        2,
                        4
                    ),
                    "alpha",
                    composer,
                    29064,
                    0
                )
                // The centre box fills the outer one and centres its single child; it is closed by
                // the first of the two end(true) calls below.
                val centerPolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.Center, false)
                val compoundKeyHash1 = composer.compoundKeyHash
                val localMap1 = composer.currentCompositionLocalScope()
                val centerModifier = Actual_jvmKt.materializeModifier(composer, fillMaxSize)
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, centerPolicy, setMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, localMap1, setLocals)
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash1) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash1, composer, compoundKeyHash1, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, centerModifier, setModifier)
                // Each branch opens its own replace group with its own key, so switching between
                // message, logo and title replaces the old content instead of reusing its slots.
                if (message != null && !message.isBlank()) {
                    composer.startReplaceGroup(1106350086)
                    val headlineMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).headlineMedium
                    val messageColor = Color.`copy_wmQWz5c$default`(
                        0.9f,
                        (composer.consume(HdrColorsKt.LocalPlayerWhite) as Color).value
                    )
                    // ((dirty shr 18) and 0xe) moves the message slot from bits 19-21 to Text's
                    // first slot; 0x30 marks the padded modifier as fixed.
                    TextKt.Text__4IGK_g(
                        message,
                        OffsetKt.`padding_VpY3zN4$default`(companion, 48f, 0f, 2),
                        messageColor, 0L, null, null, null, 0L, null, TextAlign(3), 0L, 0, false, 0, 0, null,
                        headlineMedium, composer, ((dirty shr 18) and 0xe) or 0x30, 0, 65016
                    )
                    composer.end(false)
                } else if (logo != null && !logo.isBlank()) {
                    composer.startReplaceGroup(1106817473)
                    // The logo is constrained to at least 400 by 220, padded 48 on the sides and
                    // faded by the pulse alpha. The title serves as its content description. The
                    // flags move the logo slot to the first slot and the title slot into the
                    // second, and the title also feeds the composable shown in its place (from
                    // `SideHeroKt$SideHero$1$1$1`).
                    AsyncImageKt.SubcomposeAsyncImage_OsCPg7o(
                        logo,
                        title,
                        ClipKt.alpha(
                            OffsetKt.`padding_VpY3zN4$default`(SizeKt.`sizeIn_qDBjuR0$default`(400f, 220f), 48f, 0f, 2),
                            (alpha.`value$delegate`.value as Number).toFloat()
                        ),
                        `ContentScale$Companion`.Fit,
                        ThreadMap_jvmKt.rememberComposableLambda(516247448, `SideHeroKt$SideHero$1$1$1`(title, 4), composer),
                        composer,
                        ((dirty shr 3) and 0xe) or 0x180000 or ((dirty shr 6) and 0x70)
                    )
                    composer.end(false)
                } else if (title != null && !title.isBlank()) {
                    composer.startReplaceGroup(1107977772)
                    val displayMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).displayMedium
                    val white = (composer.consume(HdrColorsKt.LocalPlayerWhite) as Color).value
                    // The title is drawn in the player white with the pulse alpha as its alpha, so
                    // it fades the same way the logo does.
                    val titleColor = Color.`copy_wmQWz5c$default`((alpha.`value$delegate`.value as Number).toFloat(), white)
                    // ((dirty shr 9) and 0xe) moves the title slot from bits 10-12 to Text's first
                    // slot.
                    TextKt.Text__4IGK_g(
                        title,
                        OffsetKt.`padding_VpY3zN4$default`(companion, 48f, 0f, 2),
                        titleColor, 0L, null, null, null, 0L, null, TextAlign(3), 0L, 0, false, 0, 0, null,
                        displayMedium, composer, ((dirty shr 9) and 0xe) or 0x30, 0, 65016
                    )
                    composer.end(false)
                } else {
                    // An empty group under its own key keeps the group structure stable when none
                    // of message, logo or title is usable.
                    composer.startReplaceGroup(1108370821)
                    composer.end(false)
                }
                // The first end(true) closes the centre box node and the second closes the outer
                // black box; the order must mirror the two startReusableNode calls.
                composer.end(true)
                composer.end(true)
                // Recorded so the restart block passes the empty Modifier on the next call rather
                // than the caller's value.
                appliedModifier = companion
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `AddToWatchlistFlowKt$AddToWatchlistFlow$10`(
                    background, logo, fallbackBackground, title, status, pulse, message, appliedModifier, changed
                )
            }
        }

        /**
         * Shows a key-entry dialog whose typed key lives in a remembered text state next to a
         * submitted flag. Two LaunchedEffects run coroutines from `ProfileKeyEntryDialogKt`: one
         * restarts whenever error changes, the other whenever the key's length changes. The
         * dismiss request is a cached callback built from verifying and onDismiss.
         */
        @JvmStatic
        fun ProfileKeyEntryDialog(
            title: String,
            subtitle: String,
            onSubmit: Function1<*, *>,
            onDismiss: Function0<*>,
            verifying: Boolean,
            error: String?,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(-1888980726)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(title)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(subtitle)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(onSubmit)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onDismiss)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changed(verifying)) 16384 else 8192)
            }
            if ((changed and 0x70000) == 0) {
                dirty = dirty or (if (composer.changed(error)) 131072 else 65536)
            }
            // Same six-slot test: 74898 means every argument was reported unchanged.
            if ((dirty and 0x5b6db) == 74898 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-238932231)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                val policy = NeverEqualPolicy.`INSTANCE$3`
                if (remembered === empty) {
                    // The typed key starts empty and survives recompositions. NeverEqualPolicy
                    // makes even an identical write notify readers.
                    remembered = AnchoredGroupPath.mutableStateOf("", policy)
                    composer.updateRememberedValue(remembered)
                }
                val enteredKey = remembered as MutableState<*>
                // Moves to the next remembered slot in the same group, where the submitted flag is
                // kept, starting at false.
                var remembered2 = `Scale$$ExternalSyntheticOutline0`.m(-238930436, composer, false)
                if (remembered2 === empty) {
                    remembered2 = AnchoredGroupPath.mutableStateOf(false, policy)
                    composer.updateRememberedValue(remembered2)
                }
                val submitted = remembered2 as MutableState<*>
                composer.end(false)
                val dialogBackgroundColor = ModalDefaults.dialogBackgroundColor
                composer.startReplaceGroup(-238923355)
                // 131072 is the "different" value of the error slot. Only then, or on first
                // composition, is the error effect rebuilt with the new error.
                val errorChanged = (dirty and 0x70000) == 131072
                var errorEffect = composer.rememberedValue()
                if (errorChanged || errorEffect === empty) {
                    errorEffect = `ProfileKeyEntryDialogKt$ProfileKeyEntryDialog$1$1`(error, enteredKey, submitted, null)
                    composer.updateRememberedValue(errorEffect)
                }
                composer.end(false)
                // Keyed on error: a new error value cancels the running coroutine and starts the
                // one cached above.
                AnchoredGroupPath.LaunchedEffect(composer, error, errorEffect as Function2<*, *, *>)
                // The key length, not the key text, is the effect key. Typing a character or
                // deleting one restarts the submit effect, while replacing a character with
                // another of the same length does not.
                val keyLength = (enteredKey.value as String).length
                composer.startReplaceGroup(-238917404)
                val verifyingBits = dirty and 0xe000
                // 256 is the "different" value of the onSubmit slot and 16384 that of verifying;
                // either one rebuilds the submit effect so it captures the current values.
                val submitInvalid = ((dirty and 0x380) == 256) or (verifyingBits == 16384)
                var submitEffect = composer.rememberedValue()
                if (submitInvalid || submitEffect === empty) {
                    submitEffect = `ProfileKeyEntryDialogKt$ProfileKeyEntryDialog$2$1`(verifying, onSubmit, enteredKey, submitted, null)
                    composer.updateRememberedValue(submitEffect)
                }
                composer.end(false)
                AnchoredGroupPath.LaunchedEffect(composer, keyLength, submitEffect as Function2<*, *, *>)
                composer.startReplaceGroup(-238911783)
                // The dismiss callback depends on verifying and onDismiss (2048 is onDismiss's
                // "different" value), so it is rebuilt when either changes.
                val dismissInvalid = (verifyingBits == 16384) or ((dirty and 0x1c00) == 2048)
                var onDismissRequest = composer.rememberedValue()
                if (dismissInvalid || onDismissRequest === empty) {
                    onDismissRequest = `UpdateDialogKt$UpdateDialog$3$1`(verifying, onDismiss, 8)
                    composer.updateRememberedValue(onDismissRequest)
                }
                composer.end(false)
                // 432 (0x1b0) fixes Dialog's properties and content slots; only the dismiss
                // callback is compared inside Dialog.
                Dialog(
                    onDismissRequest as Function0<*>,
                    DialogProperties(3),
                    ThreadMap_jvmKt.rememberComposableLambda(
                        456614035,
                        `ProfilesScreenKt$CreateProfileDialog$2`(dialogBackgroundColor, title, subtitle, error, verifying, enteredKey),
                        composer
                    ),
                    composer,
                    432,
                    0
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `AnimatedVisibilityKt$AnimatedVisibility$6`(title, subtitle, onSubmit, onDismiss, verifying, error, changed, 5)
            }
        }

        /**
         * Draws one round avatar cell as a clickable Surface whose ring colour reflects focus and
         * selection. The size argument is overridden to 80 whenever the body runs.
         */
        @JvmStatic
        fun `_access$AvatarGridItem_HYR8e34`(
            avatar: String,
            color: Long,
            selected: Boolean,
            onClick: Function0<*>,
            modifier: Modifier,
            size: Float,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(127877779)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(avatar)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(color)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(selected)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClick)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 16384 else 8192)
            }
            // Forces the size slot to fixed, so the size argument never prevents skipping.
            dirty = dirty or 0x30000
            var itemSize = size
            if ((dirty and 0x5b6db) == 74898 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Overrides size. The restart block receives itemSize, so later calls pass 80 as
                // well.
                itemSize = 80f
                composer.startReplaceGroup(737675134)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    // Focus flag for this cell, starting false, kept across recompositions and
                    // handed to the focus callback below.
                    remembered = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.`INSTANCE$3`)
                    composer.updateRememberedValue(remembered)
                }
                val focused = remembered as MutableState<*>
                composer.end(false)
                // Focus takes priority over selection: a focused cell is ringed in white even when
                // it is also selected, a selected but unfocused cell uses the fixed colour, and
                // any other cell has a transparent ring.
                val ringColor = if (focused.value as Boolean) Color.White
                else if (selected) ColorKt.Color(4283403519L) else Color.Transparent
                val sizedModifier = SizeKt.size_3ABfNKs(modifier, itemSize)
                composer.startReplaceGroup(737684696)
                var onFocusChanged = composer.rememberedValue()
                // Created once and never rebuilt, since it captures only the remembered state,
                // which keeps the same identity.
                if (onFocusChanged === empty) {
                    onFocusChanged = `HubRowKt$HubRow$4$1`(focused, 3)
                    composer.updateRememberedValue(onFocusChanged)
                }
                composer.end(false)
                val focusModifier = FocusTraversalKt.onFocusChanged(sizedModifier, onFocusChanged as Function1<*, *>)
                val circle = RoundedCornerShapeKt.CircleShape
                // Circle shape for the default, focused and pressed states; the container colours
                // are transparent, so only the composed content and ring show.
                val surfaceShape = ClickableSurfaceDefaults.shape(circle, circle, circle, composer, 24)
                val transparent = Color.Transparent
                val surfaceColors = ClickableSurfaceDefaults.colors_oq7We08(
                    transparent, 0L, transparent, 0L, 0L, 0L, composer, 390, 250
                )
                val surfaceBorder = ClickableSurfaceDefaults.border(Border.None, null, null, composer, 30)
                // ((dirty shr 9) and 0xe) moves the onClick slot from bits 10-12 to Surface's
                // first slot. The content lambda receives itemSize, ringColor, avatar and color.
                SurfaceKt.Surface_05tvjtU(
                    onClick, focusModifier, null, false, 0f, surfaceShape, surfaceColors,
                    ClickableSurfaceDefaults.`scale$default`(29, 1.1f), surfaceBorder, null, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        1826457428,
                        `AvatarPickerDialogKt$AvatarGridItem$2`(itemSize, ringColor, avatar, color, 0),
                        composer
                    ),
                    composer, (dirty shr 9) and 0xe, 48, 1564
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `AvatarPickerDialogKt$AvatarGridItem$3`(avatar, color, selected, onClick, modifier, itemSize, changed, 0)
            }
        }

        /**
         * Shows a heading row and a five-column grid of colours taken from the avatar collection.
         * A remembered focus requester is passed to the grid content and to an effect that runs
         * once when the picker enters composition.
         */
        @JvmStatic
        fun `_access$ColorPickerContent`(
            avatar: String?,
            selectedColor: String?,
            color: Long?,
            onSelect: Function1<*, *>,
            onBack: Function0<*>,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(-420447240)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(avatar)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(selectedColor)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(color)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onSelect)) 2048 else 1024)
            }
            // Four slots, so the mask is 0x16db and 1170 is 2+16+128+1024.
            if ((dirty and 0x16db) == 1170 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(583408887)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    // Read from the collection once and kept, so later changes to
                    // AVATAR_COLLECTION.colors are not seen while this picker stays composed.
                    remembered = AvatarAssetsKt.AVATAR_COLLECTION.colors
                    composer.updateRememberedValue(remembered)
                }
                val colors = remembered as List<*>
                val remembered2 = `Scale$$ExternalSyntheticOutline0`.m(583411151, composer, false)
                val focusRequester =
                    (if (remembered2 === empty) `Scale$$ExternalSyntheticOutline0`.m(composer) else remembered2) as FocusRequester
                composer.end(false)
                composer.startReplaceGroup(583413766)
                var focusEffect = composer.rememberedValue()
                if (focusEffect === empty) {
                    focusEffect = `AvatarPickerDialogKt$ColorPickerContent$1$1`(focusRequester, null)
                    composer.updateRememberedValue(focusEffect)
                }
                composer.end(false)
                // Keyed on Unit, so the effect starts once per entry into composition and is not
                // restarted by recompositions.
                AnchoredGroupPath.LaunchedEffect(composer, Unit, focusEffect as Function2<*, *, *>)
                val companion = `Modifier$Companion`.`$$INSTANCE`
                val fillMaxSize = SizeKt.FillWholeMaxSize
                // Outer column: fills the space, stacks from the top and centres children
                // horizontally; it stays open until the last end(true).
                val columnPolicy = ColumnKt.columnMeasurePolicy(
                    Arrangement.Top, `Alignment$Companion`.CenterHorizontally, composer, 48
                )
                val compoundKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalScope()
                val columnModifier = Actual_jvmKt.materializeModifier(composer, fillMaxSize)
                val constructor = `ComposeUiNode$Companion`.Constructor
                val validApplier = composer.applier is Applier<*>
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                AnchoredGroupPath.set_impl(composer, columnPolicy, setMeasurePolicy)
                val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                AnchoredGroupPath.set_impl(composer, localMap, setLocals)
                val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                }
                val setModifier = `ComposeUiNode$Companion`.SetModifier
                AnchoredGroupPath.set_impl(composer, columnModifier, setModifier)
                val rowFill = SizeKt.fillMaxWidth(companion, 1f)
                // Header row spanning the full width, with its children spread to the edges and
                // centred vertically; closed by the end(true) after the heading text.
                val rowPolicy = RowKt.rowMeasurePolicy(
                    Arrangement.SpaceBetween, `Alignment$Companion`.CenterVertically, composer, 54
                )
                val compoundKeyHash1 = composer.compoundKeyHash
                val localMap1 = composer.currentCompositionLocalScope()
                val rowModifier = Actual_jvmKt.materializeModifier(composer, rowFill)
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, localMap1, setLocals)
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash1) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash1, composer, compoundKeyHash1, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, rowModifier, setModifier)
                val heading = MathUtils.stringResource(R.string.avatar_choose_color, composer)
                val headlineMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).headlineMedium
                TextKt.Text__4IGK_g(
                    heading, null, Color.White, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, headlineMedium, composer, 196992, 0, 65498
                )
                composer.end(true)
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 24f))
                // Five columns in a 464-wide grid with 8 of padding on each side and 12 between
                // cells: (464 - 16 - 4×12) / 5 = 80 per cell, which matches the 80 that the avatar
                // cells set for themselves.
                val columns = `GridCells$Fixed`(5)
                val padding = 8f
                val contentPadding = PaddingValuesImpl(padding, padding, padding, padding)
                val spacing = 12f
                val horizontalArrangement = Arrangement.spacedBy_0680j_4(spacing)
                val verticalArrangement = Arrangement.spacedBy_0680j_4(spacing)
                // The item builder from `MainActivity$onCreate$1$1$20$1` receives the colours,
                // current selection, avatar, colour, callback and focus requester, and the
                // trailing 3 is passed to it as well.
                GeometrySizeKt.LazyVerticalGrid(
                    columns, SizeKt.width_3ABfNKs(companion, 464f), null, contentPadding, false,
                    verticalArrangement, horizontalArrangement, null, false,
                    `MainActivity$onCreate$1$1$20$1`(colors, selectedColor, avatar, color, onSelect, focusRequester, 3),
                    composer, 1772592, 404
                )
                // Closes the outer column opened for this picker.
                composer.end(true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `CrossfadeKt$Crossfade$1`(avatar, selectedColor, color, onSelect, onBack, changed)
            }
        }

        /**
         * Draws a dialog button as a clickable Surface with a rounded shape, wired to a
         * caller-owned focus requester and a local focus flag that is passed to its content.
         */
        @JvmStatic
        fun `_access$DialogButton`(
            text: String,
            onClick: Function0<*>,
            focusRequester: FocusRequester,
            modifier: Modifier?,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(1993218275)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(text)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClick)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(focusRequester)) 256 else 128)
            }
            // Forces the modifier slot to fixed; the body then uses the empty Modifier, whatever
            // modifier was passed.
            dirty = dirty or 0xc00
            val appliedModifier: Modifier?
            if ((dirty and 0x16db) == 1170 && composer.skipping) {
                composer.skipToGroupEnd()
                appliedModifier = modifier
            } else {
                val companion = `Modifier$Companion`.`$$INSTANCE`
                composer.startReplaceGroup(388135718)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    remembered = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.`INSTANCE$3`)
                    composer.updateRememberedValue(remembered)
                }
                val focused = remembered as MutableState<*>
                composer.end(false)
                // Attaches the caller's requester, so the dialog that owns it can move focus onto
                // this button.
                val requesterModifier = FocusTraversalKt.focusRequester(companion, focusRequester)
                composer.startReplaceGroup(388141344)
                var onFocusChanged = composer.rememberedValue()
                if (onFocusChanged === empty) {
                    onFocusChanged = `HubRowKt$HubRow$4$1`(focused, 13)
                    composer.updateRememberedValue(onFocusChanged)
                }
                composer.end(false)
                val focusModifier = FocusTraversalKt.onFocusChanged(requesterModifier, onFocusChanged as Function1<*, *>)
                val surfaceShape = ClickableSurfaceDefaults.shape(
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(8f), null, null, composer, 30
                )
                val white = Color.White
                // The container is white at 0.1 alpha and turns white on focus. ((dirty shr 3) and
                // 0xe) moves the onClick slot from bits 4-6 to Surface's first slot.
                SurfaceKt.Surface_05tvjtU(
                    onClick, focusModifier, null, false, 0f, surfaceShape,
                    ClickableSurfaceDefaults.colors_oq7We08(
                        Color.`copy_wmQWz5c$default`(0.1f, white), 0L, white, 0L, 0L, 0L, composer, 390, 250
                    ),
                    ClickableSurfaceDefaults.`scale$default`(29, 1.0f), null, null, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1185387454,
                        `ContextMenuKt$ContextMenuItem$2`(text, focused, 1),
                        composer
                    ),
                    composer, (dirty shr 3) and 0xe, 48, 1820
                )
                // Recorded so the restart block passes the empty Modifier next time.
                appliedModifier = companion
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `ContextMenuKt$ContextMenuItem$3`(text, onClick, focusRequester, appliedModifier, changed, 1)
            }
        }

        /**
         * Emits one layout node using the measure policy from
         * `AndroidPopup_androidKt$SimpleStack$1` with the given modifier, then composes content
         * directly inside it.
         */
        @JvmStatic
        fun `_access$DialogLayout`(modifier: Modifier, content: ComposableLambdaImpl, composer: ComposerImpl, changed: Int) {
            composer.startRestartGroup(-1177876616)
            var dirty = if ((changed and 6) == 0) (if (composer.changed(modifier)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changedInstance(content)) 32 else 16)
            }
            // Two slots: 18 is 2+16.
            if ((dirty and 0x13) == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val measurePolicy = `AndroidPopup_androidKt$SimpleStack$1`.`INSTANCE$1`
                val compoundKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalScope()
                val layoutModifier = Actual_jvmKt.materializeModifier(composer, modifier)
                val constructor = `ComposeUiNode$Companion`.Constructor
                // The net effect of the shifts is to place the content slot's change bits where
                // the final (layoutFlags shr 6) and 0xe reads them. Content reported unchanged
                // (16) reaches the lambda as 2; content reported different (32) reaches it as 4.
                val layoutFlags =
                    (((((dirty shl 3) and 0x70) or (((dirty shr 3) and 0xe) or 0x180)) shl 6) and 0x380) or 6
                if (composer.applier !is Applier<*>) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, layoutModifier, `ComposeUiNode$Companion`.SetModifier)
                // Content is invoked between node start and end(true), so whatever it emits
                // becomes children of this node.
                content.invoke(composer, (layoutFlags shr 6) and 0xe)
                composer.end(true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `SubcomposeLayoutKt$SubcomposeLayout$2`(modifier, content, changed, 2)
            }
        }

        /**
         * Shows a heading row and an eight-column grid of faces. The first entry is always
         * "initial", followed by the avatar file names stripped of prefix and suffix. The grid
         * opens scrolled to the current selection.
         */
        @JvmStatic
        fun `_access$FacePickerContent`(
            avatarColor: String?,
            selectedFace: String?,
            onSelect: Function1<*, *>,
            onBack: Function0<*>,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(920218530)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(avatarColor)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(selectedFace)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(onSelect)) 256 else 128)
            }
            // Three checked slots, so mask 0x2db with 146 meaning all unchanged.
            if ((dirty and 0x2db) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-655402641)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    val avatars = AvatarAssetsKt.AVATAR_COLLECTION.avatars as Iterable<*>
                    // Turns file names into face names, for example "avatar_cat.webp" into "cat".
                    // A name without the prefix or suffix is left unchanged at that end.
                    val names = avatars.map { (it as String).removePrefix("avatar_").removeSuffix(".webp") }
                    composer.updateRememberedValue(names)
                    remembered = names
                }
                val faceNames = remembered as List<*>
                val remembered2 = `Scale$$ExternalSyntheticOutline0`.m(-655398207, composer, false)
                val focusRequester =
                    (if (remembered2 === empty) `Scale$$ExternalSyntheticOutline0`.m(composer) else remembered2) as FocusRequester
                composer.end(false)
                // Example: names ["cat", "dog"] give faces ["initial", "cat", "dog"], so a face's
                // grid index is one more than its index in the collection.
                val faces = listOf("initial") + faceNames
                val initialIndex: Int
                // selectedFace "dog" yields index 2. An unknown face such as "fox" gives -1 from
                // indexOf and falls back to 0, as does a null selection, so the grid never starts
                // at a negative index.
                if (selectedFace != null) {
                    val index = faces.indexOf(selectedFace)
                    initialIndex = if (index < 0) 0 else index
                } else {
                    initialIndex = 0
                }
                // rememberLazyGridState uses initialIndex only when the state is first created;
                // later changes of the selection do not move an existing grid.
                val gridState = LazyGridStateKt.rememberLazyGridState(initialIndex, composer, 2)
                composer.startReplaceGroup(-655383130)
                // The effect is rebuilt when the grid state or the start index changes, but the
                // LaunchedEffect below is keyed on Unit, so only the coroutine created on entry
                // ever runs.
                val scrollChanged = composer.changed(gridState) or composer.changed(initialIndex)
                var scrollEffect = composer.rememberedValue()
                if (scrollChanged || scrollEffect === empty) {
                    scrollEffect = `AvatarPickerDialogKt$FacePickerContent$1$1`(gridState, initialIndex, focusRequester, null)
                    composer.updateRememberedValue(scrollEffect)
                }
                composer.end(false)
                AnchoredGroupPath.LaunchedEffect(composer, Unit, scrollEffect as Function2<*, *, *>)
                val companion = `Modifier$Companion`.`$$INSTANCE`
                val fillMaxSize = SizeKt.FillWholeMaxSize
                val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, `Alignment$Companion`.Start, composer, 0)
                val compoundKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalScope()
                val columnModifier = Actual_jvmKt.materializeModifier(composer, fillMaxSize)
                val constructor = `ComposeUiNode$Companion`.Constructor
                val validApplier = composer.applier is Applier<*>
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                AnchoredGroupPath.set_impl(composer, columnPolicy, setMeasurePolicy)
                val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                AnchoredGroupPath.set_impl(composer, localMap, setLocals)
                val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                }
                val setModifier = `ComposeUiNode$Companion`.SetModifier
                AnchoredGroupPath.set_impl(composer, columnModifier, setModifier)
                val rowFill = SizeKt.fillMaxWidth(companion, 1f)
                val rowPolicy = RowKt.rowMeasurePolicy(
                    Arrangement.SpaceBetween, `Alignment$Companion`.CenterVertically, composer, 54
                )
                val compoundKeyHash1 = composer.compoundKeyHash
                val localMap1 = composer.currentCompositionLocalScope()
                val rowModifier = Actual_jvmKt.materializeModifier(composer, rowFill)
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, localMap1, setLocals)
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash1) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash1, composer, compoundKeyHash1, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, rowModifier, setModifier)
                val heading = MathUtils.stringResource(R.string.avatar_choose_avatar, composer)
                val headlineMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).headlineMedium
                TextKt.Text__4IGK_g(
                    heading, null, Color.White, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, headlineMedium, composer, 196992, 0, 65498
                )
                composer.end(true)
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 24f))
                // Eight fixed columns over the full width, with the same 8 padding and 12 spacing
                // as the colour grid, and the remembered grid state so the start position applies.
                val columns = `GridCells$Fixed`(8)
                val padding = 8f
                val contentPadding = PaddingValuesImpl(padding, padding, padding, padding)
                val spacing = 12f
                val horizontalArrangement = Arrangement.spacedBy_0680j_4(spacing)
                GeometrySizeKt.LazyVerticalGrid(
                    columns, fillMaxSize, gridState, contentPadding, false,
                    Arrangement.spacedBy_0680j_4(spacing), horizontalArrangement, null, false,
                    `AvatarPickerDialogKt$FacePickerContent$2$2`(faces, initialIndex, avatarColor, selectedFace, onSelect, focusRequester),
                    composer, 1772592, 400
                )
                composer.end(true)
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `MaterialThemeKt$MaterialTheme$2`(avatarColor, selectedFace, onSelect, onBack, changed, 5)
            }
        }

        /**
         * Same cell as the avatar grid item, for the "initial" entry. Its content lambda is built
         * with the letter text instead of an avatar and with variant 1 of
         * `AvatarPickerDialogKt$AvatarGridItem$2`. Size is likewise forced to 80.
         */
        @JvmStatic
        fun `_access$InitialAvatarGridItem_HYR8e34`(
            initial: String,
            color: Long,
            selected: Boolean,
            onClick: Function0<*>,
            modifier: Modifier,
            size: Float,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(215911243)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(initial)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(color)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(selected)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClick)) 2048 else 1024)
            }
            if ((changed and 0xe000) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 16384 else 8192)
            }
            // Forces the size slot to fixed, as in the avatar cell.
            dirty = dirty or 0x30000
            var itemSize = size
            if ((dirty and 0x5b6db) == 74898 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                itemSize = 80f
                composer.startReplaceGroup(-442690834)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    remembered = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.`INSTANCE$3`)
                    composer.updateRememberedValue(remembered)
                }
                val focused = remembered as MutableState<*>
                composer.end(false)
                // Same priority as the avatar cell: focus ring first, then the selected colour,
                // otherwise transparent.
                val ringColor = if (focused.value as Boolean) Color.White
                else if (selected) ColorKt.Color(4283403519L) else Color.Transparent
                val sizedModifier = SizeKt.size_3ABfNKs(modifier, itemSize)
                composer.startReplaceGroup(-442681272)
                var onFocusChanged = composer.rememberedValue()
                if (onFocusChanged === empty) {
                    onFocusChanged = `HubRowKt$HubRow$4$1`(focused, 5)
                    composer.updateRememberedValue(onFocusChanged)
                }
                composer.end(false)
                val focusModifier = FocusTraversalKt.onFocusChanged(sizedModifier, onFocusChanged as Function1<*, *>)
                val circle = RoundedCornerShapeKt.CircleShape
                val surfaceShape = ClickableSurfaceDefaults.shape(circle, circle, circle, composer, 24)
                val transparent = Color.Transparent
                val surfaceColors = ClickableSurfaceDefaults.colors_oq7We08(
                    transparent, 0L, transparent, 0L, 0L, 0L, composer, 390, 250
                )
                val surfaceBorder = ClickableSurfaceDefaults.border(Border.None, null, null, composer, 30)
                SurfaceKt.Surface_05tvjtU(
                    onClick, focusModifier, null, false, 0f, surfaceShape, surfaceColors,
                    ClickableSurfaceDefaults.`scale$default`(29, 1.1f), surfaceBorder, null, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        110009194,
                        `AvatarPickerDialogKt$AvatarGridItem$2`(itemSize, ringColor, initial, color, 1),
                        composer
                    ),
                    composer, (dirty shr 9) and 0xe, 48, 1564
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `AvatarPickerDialogKt$AvatarGridItem$3`(initial, color, selected, onClick, modifier, itemSize, changed, 1)
            }
        }

        /**
         * Draws one 40-square key with rounded corners whose click is routed through a cached
         * wrapper built from enabled and onClick.
         */
        @JvmStatic
        fun `_access$KeyButton`(label: String, enabled: Boolean, onClick: Function0<*>, composer: ComposerImpl, changed: Int) {
            composer.startRestartGroup(-486758246)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(label)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(enabled)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClick)) 256 else 128)
            }
            // Three slots: 146 means label, enabled and onClick all unchanged.
            if ((dirty and 0x2db) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-590492663)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    remembered = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.`INSTANCE$3`)
                    composer.updateRememberedValue(remembered)
                }
                val focused = remembered as MutableState<*>
                composer.end(false)
                val sizedModifier = SizeKt.size_3ABfNKs(`Modifier$Companion`.`$$INSTANCE`, 40f)
                composer.startReplaceGroup(-590486173)
                var onFocusChanged = composer.rememberedValue()
                if (onFocusChanged === empty) {
                    onFocusChanged = `HubRowKt$HubRow$4$1`(focused, 26)
                    composer.updateRememberedValue(onFocusChanged)
                }
                composer.end(false)
                val focusModifier = FocusTraversalKt.onFocusChanged(sizedModifier, onFocusChanged as Function1<*, *>)
                val cornerRadius = 6f
                val surfaceShape = ClickableSurfaceDefaults.shape(
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius), null, null, composer, 30
                )
                // Fixed colours for container, focused container, pressed container and pressed
                // content; the 1597830 flags mark them as fixed for the defaults function.
                val surfaceColors = ClickableSurfaceDefaults.colors_oq7We08(
                    ColorKt.Color(4282006074L), 0L, ColorKt.Color(4283058762L), 0L,
                    ColorKt.Color(4284111450L), ColorKt.Color(4280953386L), composer, 1597830, 170
                )
                // Unfocused keys get a 1-wide transparent border and focused keys a 2-wide white
                // border, both on the same 6-radius rounded shape, so the outline appears only on
                // focus.
                val surfaceBorder = ClickableSurfaceDefaults.border(
                    Border(
                        ImageKt.BorderStroke_cXLIe8U(1f, Color.Transparent),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius),
                        2
                    ),
                    Border(
                        ImageKt.BorderStroke_cXLIe8U(2f, Color.White),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius),
                        2
                    ),
                    null,
                    composer,
                    28
                )
                val surfaceScale = ClickableSurfaceDefaults.`scale$default`(29, 1.1f)
                composer.startReplaceGroup(-590490527)
                // 32 is the "different" value of enabled and 256 that of onClick; either change
                // rebuilds the click wrapper so it never holds stale values.
                val clickInvalid = ((dirty and 0x70) == 32) or ((dirty and 0x380) == 256)
                var click = composer.rememberedValue()
                if (clickInvalid || click === empty) {
                    click = `UpdateDialogKt$UpdateDialog$3$1`(enabled, onClick, 7)
                    composer.updateRememberedValue(click)
                }
                composer.end(false)
                // (dirty shl 6) and 0x1c00 moves the enabled slot from bits 4-6 up to Surface's
                // fourth slot, where enabled is its parameter.
                SurfaceKt.Surface_05tvjtU(
                    click as Function0<*>, focusModifier, null, enabled, 0f, surfaceShape, surfaceColors,
                    surfaceScale, surfaceBorder, null, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -986373767,
                        `PinEntryDialogKt$PinDigitButton$3`(enabled, label, 2),
                        composer
                    ),
                    composer, (dirty shl 6) and 0x1c00, 48, 1556
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `PinEntryDialogKt$PinDigitButton$4`(label, enabled, onClick, changed, 2)
            }
        }

        /**
         * Draws a full-width, square-cornered option row using the modal container colours, with
         * focus moving onto it through the caller's requester. Title, description and the local
         * focus flag go to the row content.
         */
        @JvmStatic
        fun `_access$ListTypeOptionRow`(
            title: String,
            description: String?,
            onClick: Function0<*>,
            focusRequester: FocusRequester,
            composer: ComposerImpl,
            changed: Int,
        ) {
            composer.startRestartGroup(-110756724)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(title)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changed(description)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClick)) 256 else 128)
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or (if (composer.changed(focusRequester)) 2048 else 1024)
            }
            // Four slots: 1170 is 2+16+128+1024.
            if ((dirty and 0x16db) == 1170 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-324817211)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    remembered = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.`INSTANCE$3`)
                    composer.updateRememberedValue(remembered)
                }
                val focused = remembered as MutableState<*>
                composer.end(false)
                val requesterModifier = FocusTraversalKt.focusRequester(
                    SizeKt.fillMaxWidth(`Modifier$Companion`.`$$INSTANCE`, 1f),
                    focusRequester
                )
                composer.startReplaceGroup(-324810689)
                var onFocusChanged = composer.rememberedValue()
                if (onFocusChanged === empty) {
                    onFocusChanged = `HubRowKt$HubRow$4$1`(focused, 19)
                    composer.updateRememberedValue(onFocusChanged)
                }
                composer.end(false)
                // ((dirty shr 6) and 0xe) moves the onClick slot from bits 7-9 to Surface's first
                // slot. The focused container colour is read from ModalDefaults during
                // composition.
                SurfaceKt.Surface_05tvjtU(
                    onClick,
                    FocusTraversalKt.onFocusChanged(requesterModifier, onFocusChanged as Function1<*, *>),
                    null, false, 0f,
                    ClickableSurfaceDefaults.shape(RoundedCornerShapeKt.RoundedCornerShape_0680j_4(0f), null, null, composer, 30),
                    ClickableSurfaceDefaults.colors_oq7We08(
                        ModalDefaults.containerColor, 0L, ModalDefaults.getFocusedContainerColor(composer),
                        0L, 0L, 0L, composer, 0, 250
                    ),
                    ClickableSurfaceDefaults.`scale$default`(29, 1.0f), null, null, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        136713485,
                        `ContextMenuKt$ContextMenu$2$2$2`(title, description, focused, 1),
                        composer
                    ),
                    composer, (dirty shr 6) and 0xe, 48, 1820
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `MaterialThemeKt$MaterialTheme$2`(title, description, onClick, focusRequester, changed, 6)
            }
        }

        /**
         * Draws a dialog button whose text colour marks it as destructive. The parameters come in
         * an unusual order, but the change slots follow text, onClick, focusRequester, modifier
         * and destructive. Bit 0x10 of default means destructive was omitted and counts as false.
         */
        @JvmStatic
        fun `_access$DialogButton_2`(
            changed: Int,
            default: Int,
            composer: ComposerImpl,
            modifier: Modifier?,
            focusRequester: FocusRequester,
            text: String,
            onClick: Function0<*>,
            destructive: Boolean,
        ) {
            composer.startRestartGroup(2024292258)
            var dirty = if ((changed and 0xe) == 0) (if (composer.changed(text)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClick)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.changed(focusRequester)) 256 else 128)
            }
            // 0xc00 forces the modifier slot to fixed, as in the other buttons.
            var dirtyWithDefaults = dirty or 0xc00
            val defaultDestructive = default and 0x10
            if (defaultDestructive != 0) {
                // With destructive omitted, 0x6c00 also forces its slot to fixed, so the
                // placeholder value the caller passed is never compared.
                dirtyWithDefaults = dirty or 0x6c00
            } else if ((changed and 0xe000) == 0) {
                dirtyWithDefaults = dirtyWithDefaults or (if (composer.changed(destructive)) 16384 else 8192)
            }
            var isDestructive = destructive
            val appliedModifier: Modifier?
            if ((dirtyWithDefaults and 0xb6db) == 9362 && composer.skipping) {
                composer.skipToGroupEnd()
                appliedModifier = modifier
            } else {
                val companion = `Modifier$Companion`.`$$INSTANCE`
                if (defaultDestructive != 0) {
                    isDestructive = false
                }
                composer.startReplaceGroup(388176646)
                var remembered = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (remembered === empty) {
                    remembered = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.`INSTANCE$3`)
                    composer.updateRememberedValue(remembered)
                }
                val focused = remembered as MutableState<*>
                composer.end(false)
                // Focus wins: a focused button always has black text on the white focused
                // container. Otherwise destructive buttons use the fixed colour, and the rest use
                // white at 0.9 alpha.
                val textColor = if (focused.value as Boolean) Color.Black
                else if (isDestructive) ColorKt.Color(4294929259L) else Color.`copy_wmQWz5c$default`(0.9f, Color.White)
                val requesterModifier = FocusTraversalKt.focusRequester(companion, focusRequester)
                composer.startReplaceGroup(388187296)
                var onFocusChanged = composer.rememberedValue()
                if (onFocusChanged === empty) {
                    onFocusChanged = `HubRowKt$HubRow$4$1`(focused, 8)
                    composer.updateRememberedValue(onFocusChanged)
                }
                composer.end(false)
                val focusModifier = FocusTraversalKt.onFocusChanged(requesterModifier, onFocusChanged as Function1<*, *>)
                val surfaceShape = ClickableSurfaceDefaults.shape(
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(8f), null, null, composer, 30
                )
                val white = Color.White
                val containerColor = Color.`copy_wmQWz5c$default`(0.1f, white)
                appliedModifier = companion
                // ((dirtyWithDefaults shr 3) and 0xe) moves the onClick slot to Surface's first
                // slot.
                SurfaceKt.Surface_05tvjtU(
                    onClick, focusModifier, null, false, 0f, surfaceShape,
                    ClickableSurfaceDefaults.colors_oq7We08(containerColor, 0L, white, 0L, 0L, 0L, composer, 390, 250),
                    ClickableSurfaceDefaults.`scale$default`(29, 1.0f), null, null, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1258671261,
                        `DeleteWatchlistDialogKt$DialogButton$2`(text, textColor, 0),
                        composer
                    ),
                    composer, (dirtyWithDefaults shr 3) and 0xe, 48, 1820
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart block receives the resolved isDestructive and the original default
                // bits, so a repeated call resolves the default the same way.
                scope.block = `SelviViaButtonsKt$GhostButton$3`(
                    text, onClick, focusRequester, appliedModifier, isDestructive, changed, default, 1
                )
            }
        }

        /**
         * Converts a string map to ExtraValue pairs in the map's iteration order and drops entries
         * with blank keys. For example, {"genre": "drama", " ": "x"} gives one ExtraValue("genre",
         * "drama"). A null key fails the cast to CharSequence, so keys must be non-null.
         */
        @JvmStatic
        fun `_access$toExtraValues`(map: Map<*, *>): ArrayList<ExtraValue> {
            val nonBlank = ArrayList<Map.Entry<*, *>>()
            for (entry in map.entries) {
                if (!(entry.key as CharSequence).isBlank()) {
                    nonBlank.add(entry)
                }
            }
            val values = ArrayList<ExtraValue>(nonBlank.size)
            for (entry in nonBlank) {
                values.add(ExtraValue(entry.key as String?, entry.value as String?))
            }
            return values
        }

        /**
         * Collects a Flow into state that follows the current LifecycleOwner: collection is tied
         * to the STARTED state and no extra coroutine context is added. The flags keep the
         * initialValue slot from changed and pass 8 into the full overload.
         */
        @JvmStatic
        fun collectAsStateWithLifecycle(
            flow: Flow<*>,
            initialValue: Any?,
            composer: ComposerImpl,
            changed: Int,
        ): MutableState<Any?> {
            val owner = composer.consume(LocalLifecycleOwnerKt.LocalLifecycleOwner) as LifecycleOwner
            return collectAsStateWithLifecycle(
                flow,
                initialValue,
                owner.lifecycle,
                `Lifecycle$State`.STARTED,
                EmptyCoroutineContext,
                composer,
                ((((changed shr 3) and 8) shl 3) or 8) or (changed and 0x70)
            )
        }

        /**
         * Estimates the scrollbar range from the laid-out children. It returns 0 when nothing is
         * laid out or either boundary view is missing, and the plain item count when smooth
         * scrolling is off. Otherwise it spreads the pixel span of the visible positions over
         * every item. For example, 600 pixels covering positions 10 to 14 (5 items) with 100 items
         * gives 600/5×100 = 12000.
         */
        @JvmStatic
        fun computeScrollRange(
            state: `RecyclerView$State`,
            orientationHelper: OrientationHelper,
            view: View?,
            view2: View?,
            layoutManager: `RecyclerView$LayoutManager`,
            smoothScrollbarEnabled: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 || view == null || view2 == null) {
                return 0
            }
            if (!smoothScrollbarEnabled) {
                return state.itemCount
            }
            val laidOutArea = orientationHelper.getDecoratedEnd(view2) - orientationHelper.getDecoratedStart(view)
            val laidOutRange = abs(
                `RecyclerView$LayoutManager`.getPosition(view) - `RecyclerView$LayoutManager`.getPosition(view2)
            ) + 1
            return (laidOutArea.toFloat() / laidOutRange * state.itemCount).toInt()
        }

        /**
         * Opens a raw resource and copies it to file through the stream overload. The stream is
         * closed in finally even when copying throws. A missing resource id throws from
         * openRawResource before any file is written.
         */
        @JvmStatic
        fun copyToFile(file: File, resources: Resources, id: Int): Boolean {
            var stream: InputStream? = null
            try {
                stream = resources.openRawResource(id)
                return copyToFile(file, stream)
            } finally {
                closeQuietly(stream)
            }
        }

        @JvmStatic
        fun IntOffsetPlaceholderUnused() {
        }

        /**
         * Returns the stored watched ids when there are any. Only when that list is empty does it
         * derive ids from episodeProgress, keeping the keys whose progress is marked watched. The
         * result is never stored back on the item.
         */
        @JvmStatic
        fun migrateWatchedIds(item: LibraryItem): List<*> {
            val watchedIds = item.watchedIds
            if (!watchedIds.isEmpty()) {
                return watchedIds
            }
            val watched = ArrayList<Map.Entry<*, *>>()
            for (entry in item.episodeProgress.entries) {
                if ((entry.value as EpisodeProgress).watched) {
                    watched.add(entry)
                }
            }
            val ids = ArrayList<String?>(watched.size)
            for (entry in watched) {
                ids.add(entry.key as String?)
            }
            return ids
        }

        /**
         * Measures how far apart two rectangles' centres lie across the search direction. 17 and
         * 66 are View.FOCUS_LEFT and FOCUS_RIGHT, so vertical centres are compared; 33 and 130 are
         * FOCUS_UP and FOCUS_DOWN, so horizontal centres are. Example: source top 0 with height
         * 100 (centre 50) and dest top 80 with height 40 (centre 100) give 50.
         */
        @JvmStatic
        fun minorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            return when (direction) {
                17, 66 -> abs(source.top + source.height() / 2 - (dest.top + dest.height() / 2))
                33, 130 -> abs(source.left + source.width() / 2 - (dest.left + dest.width() / 2))
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Keeps one PresentationState across recompositions and starts a coroutine, keyed on the
         * player, that receives the state and the player. A different player cancels that
         * coroutine and starts a new one. A second effect is keyed on the constant false, so it
         * runs once per entry into composition.
         */
        @JvmStatic
        fun rememberPresentationState(player: ExoPlayer, composer: ComposerImpl): PresentationState {
            composer.startReplaceGroup(-1006141136)
            composer.startReplaceGroup(2097651363)
            var remembered = composer.rememberedValue()
            val empty = `Composer$Companion`.Empty
            if (remembered === empty) {
                remembered = PresentationState(false)
                composer.updateRememberedValue(remembered)
            }
            val state = remembered as PresentationState
            composer.end(false)
            composer.startReplaceGroup(2097653782)
            // Rebuilt when either the state or the player changes identity, so the coroutine below
            // never holds a player that was replaced.
            val playerChanged = composer.changedInstance(state) or composer.changedInstance(player)
            var observe = composer.rememberedValue()
            if (playerChanged || observe === empty) {
                observe = `PresentationStateKt$rememberPresentationState$1$1`(state, player, null)
                composer.updateRememberedValue(observe)
            }
            composer.end(false)
            AnchoredGroupPath.LaunchedEffect(composer, player, observe as Function2<*, *, *>)
            composer.startReplaceGroup(2097656206)
            val flagChanged = composer.changedInstance(state) or composer.changed(false)
            var update = composer.rememberedValue()
            if (flagChanged || update === empty) {
                update = `PresentationStateKt$rememberPresentationState$2$1`(state, false, null)
                composer.updateRememberedValue(update)
            }
            composer.end(false)
            AnchoredGroupPath.LaunchedEffect(composer, false, update as Function2<*, *, *>)
            composer.end(false)
            return state
        }

        /**
         * Returns a factory bound to the Application context, so it does not hold an Activity. The
         * factory is remembered and replaced only if the composer reports the application as
         * changed.
         */
        @JvmStatic
        fun rememberSelviViaContainerViewModelFactory(composer: ComposerImpl): SelviViaContainerViewModelFactory {
            composer.startReplaceGroup(-554747890)
            val application = (composer.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context)
                .applicationContext as Application
            composer.startReplaceGroup(-1445650112)
            val applicationChanged = composer.changed(application)
            var remembered = composer.rememberedValue()
            if (applicationChanged || remembered === `Composer$Companion`.Empty) {
                remembered = SelviViaContainerViewModelFactory(application)
                composer.updateRememberedValue(remembered)
            }
            val factory = remembered as SelviViaContainerViewModelFactory
            composer.end(false)
            composer.end(false)
            return factory
        }

        /**
         * Reading LocalConfiguration subscribes the caller to configuration changes even though
         * its value is discarded. Resources read after a configuration change are therefore
         * fetched again by a recomposition.
         */
        @JvmStatic
        fun resources(impl: ComposerImpl): Resources {
            impl.consume(AndroidCompositionLocals_androidKt.LocalConfiguration)
            return (impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context).resources
        }

        /**
         * Emits the cues of event i with a duration up to the next event time. Events with no cues
         * are skipped. An event that has cues but is the last one has no end time, so it throws
         * IllegalStateException. Example: event times [0, 2000, 5000] and i=1 give a
         * CuesWithTiming starting at 2000 with duration 3000. Zero or negative durations are
         * dropped.
         */
        @JvmStatic
        fun outputSubtitleEvent(subtitle: Subtitle, i: Int, consumer: Consumer<CuesWithTiming>) {
            val eventTime = subtitle.getEventTime(i)
            val cues = subtitle.getCues(eventTime)
            if (cues.isEmpty()) {
                return
            }
            if (i == subtitle.eventTimeCount - 1) {
                throw IllegalStateException()
            }
            val subtitleDurationUs = subtitle.getEventTime(i + 1) - subtitle.getEventTime(i)
            if (subtitleDurationUs > 0) {
                consumer.accept(CuesWithTiming(eventTime, subtitleDurationUs, cues))
            }
        }

        /**
         * Puts span on the builder after removing any span of the same class that covers exactly
         * start to end with flags 33. Repeated calls therefore do not stack duplicates. Spans with
         * other bounds or flags are kept.
         */
        @JvmStatic
        fun addOrReplaceSpan(builder: SpannableStringBuilder, span: Any, start: Int, end: Int) {
            val spans = builder.getSpans(start, end, span.javaClass)
            for (i in spans.indices) {
                val oldSpan = spans[i]
                if (builder.getSpanStart(oldSpan) == start && builder.getSpanEnd(oldSpan) == end && builder.getSpanFlags(
                        oldSpan
                    ) == 33
                ) {
                    builder.removeSpan(oldSpan)
                }
            }
            builder.setSpan(span, start, end, 33)
        }

        /**
         * Binary search for the paragraph containing y, with top inclusive and bottom exclusive. y
         * at or above 0 and past the last bottom are clamped to the first and last index. Example:
         * paragraphs [0,50) and [50,120) with y=60 give 1. A y in a gap between paragraphs returns
         * -(insertion point + 1). For an empty list, any y above 0 makes last() throw.
         */
        @JvmStatic
        fun findParagraphByY(paragraphInfoList: List<ParagraphInfo>, y: Float): Int {
            if (y <= 0) {
                return 0
            }
            if (y >= paragraphInfoList.last().bottom) {
                return paragraphInfoList.lastIndex
            }
            var i = 0
            var lastIndex = paragraphInfoList.size - 1
            while (i <= lastIndex) {
                val mid = (i + lastIndex) ushr 1
                val current = paragraphInfoList[mid]
                val result =
                    if (current.top > y) 1 else if (current.bottom <= y) -1 else 0
                // A paragraph wholly above y (bottom <= y) moves the search right; one starting
                // below y moves it left; otherwise y lies inside it.
                if (result < 0) {
                    i = mid + 1
                } else {
                    if (result <= 0) {
                        return mid
                    }
                    lastIndex = mid - 1
                }
            }
            return -(i + 1)
        }

        /**
         * Binary search for the paragraph whose character range [startIndex, endIndex) contains i.
         * Example: paragraphs [0,10) and [10,30) with i=10 give 1, because endIndex is exclusive.
         * When no paragraph contains i, or the list is empty, it returns -(insertion point + 1),
         * for example -1 for an empty list.
         */
        @JvmStatic
        fun findParagraphByIndex(
            i: Int,
            paragraphInfoList: ArrayList<ParagraphInfo>
        ): Int {
            var low = 0
            var high = paragraphInfoList.size - 1
            while (low <= high) {
                val mid = (low + high) ushr 1
                val current = paragraphInfoList[mid]
                val comparison = if (current.startIndex > i) 1 else if (current.endIndex <= i) -1 else 0
                if (comparison < 0) {
                    low = mid + 1
                } else {
                    if (comparison <= 0) {
                        return mid
                    }
                    high = mid - 1
                }
            }
            return -(low + 1)
        }

        /**
         * Same search over line ranges [startLineIndex, endLineIndex). For example, paragraphs
         * with lines [0,3) and [3,7) and i=5 give 1. A line index outside every paragraph gives a
         * negative insertion result.
         */
        @JvmStatic
        fun findParagraphByLineIndex(i: Int, list: List<ParagraphInfo>): Int {
            var low = 0
            var high = list.size - 1
            while (low <= high) {
                val mid = (low + high) ushr 1
                val current = list[mid]
                val comparison = if (current.startLineIndex > i) 1 else if (current.endLineIndex <= i) -1 else 0
                if (comparison < 0) {
                    low = mid + 1
                } else {
                    if (comparison <= 0) {
                        return mid
                    }
                    high = mid - 1
                }
            }
            return -(low + 1)
        }

        /**
         * Calls block1 for each non-empty paragraph overlapping the range, starting at the
         * paragraph that contains the range's minimum. It stops at the first paragraph that starts
         * at or after the maximum. Example: range 5..25 over [0,10), [10,10), [10,30) calls block1
         * for the first and third only. The minimum must lie inside some paragraph, since a
         * negative search result would be used as an index.
         */
        @JvmStatic
        fun findParagraphsByRange_Sb_Bc2M(
            paragraphInfoList: ArrayList<ParagraphInfo>,
            range: Long,
            block1: ((ParagraphInfo) -> Unit)
        ) {
            var paragraphIndex = findParagraphByIndex(
                TextRange.getMin_impl(range),
                paragraphInfoList
            )
            val size = paragraphInfoList.size
            while (paragraphIndex < size) {
                val element = paragraphInfoList[paragraphIndex]
                if (element.startIndex >= TextRange.getMax_impl(range)) {
                    return
                }
                if (element.startIndex != element.endIndex) {
                    block1.invoke(element)
                }
                paragraphIndex++
            }
        }

        @JvmStatic
        fun equals_impl0(arg0: Int, arg1: Int): Boolean {
            return arg0 == arg1
        }

        /**
         * Uses the StateFlow's current value as the initial state, so the first frame already
         * shows the latest value rather than a placeholder.
         */
        @JvmStatic
        fun collectAsStateWithLifecycle(flow: StateFlow<*>, composer: ComposerImpl): MutableState<Any?> {
            val owner = composer.consume(LocalLifecycleOwnerKt.LocalLifecycleOwner) as LifecycleOwner
            return collectAsStateWithLifecycle(
                flow,
                flow.value,
                owner.lifecycle,
                `Lifecycle$State`.STARTED,
                EmptyCoroutineContext,
                composer,
                8
            )
        }

        /**
         * Produces state from a Flow through a remembered producer. A LaunchedEffect keyed on
         * flow, lifecycle, minActiveState and coroutineContext restarts it whenever any of the
         * four changes. The returned MutableState is created only once, so initialValue matters
         * only on first composition; later values reach it through the effect.
         */
        @JvmStatic
        fun collectAsStateWithLifecycle(
            flow: Flow<*>,
            initialValue: Any?,
            lifecycle: Lifecycle,
            minActiveState: `Lifecycle$State`,
            coroutineContext: CoroutineContext,
            composer: ComposerImpl,
            changed: Int
        ): MutableState<Any?> {
            val keys = arrayOf<Any?>(flow, lifecycle, minActiveState, coroutineContext)
            val lifecycleChanged = composer.changedInstance(lifecycle)
            // minActiveState counts as changed when the caller's slot (0x1c00) says different
            // (2048), or when the slot was not already marked same or fixed and the composer's
            // comparison reports a change. Lifecycle, context and flow are compared by identity.
            val producerChanged = ((((changed and 0x1c00) xor 0xc00) > 2048 && composer.changed(minActiveState)) ||
                    (changed and 0xc00) == 2048) or
                    lifecycleChanged or
                    composer.changedInstance(coroutineContext) or
                    composer.changedInstance(flow)
            var producer = composer.rememberedValue()
            val empty = `Composer$Companion`.Empty
            if (producerChanged || producer === empty) {
                producer = `FlowExtKt$collectAsStateWithLifecycle$1$1`(lifecycle, minActiveState, coroutineContext, flow, null)
                composer.updateRememberedValue(producer)
            }
            val block = producer as Function2<*, *, *>
            var remembered = composer.rememberedValue()
            if (remembered === empty) {
                remembered = AnchoredGroupPath.mutableStateOf(initialValue, NeverEqualPolicy.`INSTANCE$3`)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val result = remembered as MutableState<Any?>
            // A copy of the same four keys, so the effect restarts under exactly the conditions
            // that rebuild the producer.
            val effectKeys = keys.copyOf(4)
            val blockChanged = composer.changedInstance(block)
            var effect = composer.rememberedValue()
            if (blockChanged || effect === empty) {
                effect = `SnapshotStateKt__ProduceStateKt$produceState$5$1`(block, result, null)
                composer.updateRememberedValue(effect)
            }
            AnchoredGroupPath.LaunchedEffect(effectKeys, effect as Function2<*, *, *>, composer)
            return result
        }

        /**
         * Loads the session's items into the player. Without command 20 it degrades to loading
         * only the first item, and does nothing for an empty list. A start index of -1 means none
         * was given, and only then is the player left to choose the start position.
         */
        @JvmStatic
        fun setMediaItemsWithStartIndexAndPosition(
            player: Player,
            mediaItemsWithStartPosition: `MediaSession$MediaItemsWithStartPosition`
        ) {
            val startIndex = mediaItemsWithStartPosition.startIndex
            val mediaItems = mediaItemsWithStartPosition.mediaItems
            if (startIndex != -1) {
                val commandAvailable = player.isCommandAvailable(20)
                val startPosition = mediaItemsWithStartPosition.startPositionMs
                if (commandAvailable) {
                    // The start index and position are passed together, so playback starts at the
                    // requested item and offset.
                    player.setMediaItems(mediaItemsWithStartPosition.startIndex, startPosition, mediaItems)
                } else if (!mediaItems.isEmpty()) {
                    player.setMediaItem(mediaItems[0] as MediaItem, startPosition)
                }
            } else if (player.isCommandAvailable(20)) {
                player.setMediaItems(mediaItems)
            } else if (!mediaItems.isEmpty()) {
                player.`setMediaItem$1`(mediaItems[0] as MediaItem)
            }
        }

        /**
         * Estimates the scrollbar offset. It counts the items before the first laid-out position,
         * or after the last one when reverseLayout is set. In smooth mode it converts that count
         * to pixels using the average visible item size plus how far the first view is scrolled
         * past the padding. Example: 600 pixels over 5 items is 120 each; 10 items before and a
         * first view starting 30 above the padding give 1200+30 = 1230.
         */
        @JvmStatic
        fun computeScrollOffset(
            i: `RecyclerView$State`,
            orientationHelper: OrientationHelper,
            view: View?,
            view2: View?,
            layoutManager: `RecyclerView$LayoutManager`,
            z: Boolean,
            reverseLayout: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || i.itemCount == 0 || view == null
                || view2 == null
            ) {
                return 0
            }
            val min = Math.min(
                `RecyclerView$LayoutManager`.getPosition(view),
                `RecyclerView$LayoutManager`.getPosition(view2)
            )
            val max = Math.max(
                `RecyclerView$LayoutManager`.getPosition(view),
                `RecyclerView$LayoutManager`.getPosition(view2)
            )
            var i2 = Math.max(0, min)
            if (reverseLayout) {
                // In reverse layout the offset counts from the end: with 100 items and a last
                // visible position of 14, 100-14-1 = 85 items lie before it.
                i2 = Math.max(0, i.itemCount - max - 1)
            }
            if (!z) return i2
            else return Math.round(
                abs(
                    orientationHelper.getDecoratedEnd(view2) - orientationHelper.getDecoratedStart(
                        view
                    )
                ).toFloat() / (abs(
                    `RecyclerView$LayoutManager`.getPosition(view) - `RecyclerView$LayoutManager`.getPosition(
                        view2
                    )
                ) + 1)
                        * i2.toFloat() + (orientationHelper.startAfterPadding -
                        orientationHelper.getDecoratedStart(view))
            )
        }

        /**
         * Maps the content behind uri read-only into memory. It returns null when the resolver
         * gives no descriptor or any IOException occurs, including a missing file. Both the stream
         * and the descriptor are closed on return. A mapping stays valid after its channel is
         * closed, so the buffer remains usable.
         */
        @JvmStatic
        fun mmap(context: Context, uri: Uri): MappedByteBuffer? {
            val resolver = context.contentResolver
            try {
                val parcelFileDescriptor = resolver.openFileDescriptor(uri, "r", null) ?: return null
                return parcelFileDescriptor.use {
                    FileInputStream(parcelFileDescriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        // Maps the whole file from offset 0, so its size must fit in a single
                        // mapping.
                        channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        /**
         * Tests whether rect2 overlaps rect1's beam, the band rect1 sweeps when moving in
         * direction. For left and right (17, 66) the vertical extents must overlap; for up and
         * down (33, 130) the horizontal ones must. Edges that only touch count as overlap, for
         * example tops and bottoms 0..100 and 100..200.
         */
        @JvmStatic
        fun beamsOverlap(direction: Int, rect1: Rect, rect2: Rect): Boolean {
            when (direction) {
                17, 66 -> return rect2.bottom >= rect1.top && rect2.top <= rect1.bottom
                33, 130 -> return rect2.right >= rect1.left && rect2.left <= rect1.right
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Reports the whole text as the extracted content: partialStartOffset -1 marks a full-text
         * report rather than a partial change. The selection is given as min and max, so a
         * reversed selection is normalised. Flags is 1 (ExtractedText.FLAG_SINGLE_LINE) only when
         * the text has no newline.
         */
        @JvmStatic
        fun toExtractedText(value: TextFieldValue): ExtractedText {
            val extractedText = ExtractedText()
            val text = value.annotatedString.text
            extractedText.text = text
            extractedText.startOffset = 0
            extractedText.partialEndOffset = text.length
            extractedText.partialStartOffset = -1
            val selection = value.selection
            extractedText.selectionStart = TextRange.getMin_impl(selection)
            extractedText.selectionEnd = TextRange.getMax_impl(selection)
            extractedText.flags = if (value.annotatedString.text.contains('\n')) 0 else 1
            return extractedText
        }

        /**
         * Returns the visible extent. In plain mode that is the count of positions between the two
         * boundary views, inclusive, such as 5 for positions 10 and 14. In smooth mode it is their
         * pixel span, capped at the total space, so a span larger than the view never exceeds it.
         */
        @JvmStatic
        fun computeScrollExtent(i: `RecyclerView$State`, orientationHelper: OrientationHelper, view: View?, view2: View?, layoutManager: `RecyclerView$LayoutManager`, z: Boolean): Int {
            if (layoutManager.childCount == 0 || i.itemCount == 0 || view == null || view2 == null) {
                return 0
            }
            if (!z) {
                return Math.abs(`RecyclerView$LayoutManager`.getPosition(view) - `RecyclerView$LayoutManager`.getPosition(view2)) + 1
            }
            val decoratedEnd = orientationHelper.getDecoratedEnd(view2) - orientationHelper.getDecoratedStart(view)
            return Math.min(orientationHelper.totalSpace, decoratedEnd)
        }

        /**
         * Tests whether dest (rect2) lies in the search direction from source (rect1). For left
         * (17), the source must reach further right than dest or start at or past dest's right
         * edge, and its left edge must lie right of dest's. Example: source 200..300 and dest
         * 50..150 qualify for left; dest 250..400 does not.
         */
        @JvmStatic
        fun isCandidate(direction: Int, rect1: Rect, rect2: Rect): Boolean {
            return when (direction) {
                17 -> (rect1.right > rect2.right || rect1.left >= rect2.right) && rect1.left > rect2.left
                33 -> (rect1.bottom > rect2.bottom || rect1.top >= rect2.bottom) && rect1.top > rect2.top
                66 -> (rect1.left < rect2.left || rect1.right <= rect2.left) && rect1.right < rect2.right
                130 -> (rect1.top < rect2.top || rect1.bottom <= rect2.top) && rect1.bottom < rect2.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Decides whether rect1 beats rect2 as the next focus target because of beam overlap.
         * rect1 must be in the source's beam and rect2 must not. rect1 then wins outright when
         * rect2 is not fully ahead of the source, and for left and right otherwise. For up and
         * down it wins only when its near-edge distance is below rect2's far-edge distance.
         */
        @JvmStatic
        fun beamBeats(
            direction: Int,
            source: Rect,
            rect1: Rect,
            rect2: Rect
        ): Boolean {
            val rect1InSrcBeam = beamsOverlap(direction, source, rect1)
            val rect2InSrcBeam = beamsOverlap(direction, source, rect2)
            // Only rect1 lying in the source beam while rect2 does not can give rect1 the advantage
            if (rect2InSrcBeam || !rect1InSrcBeam) {
                return false
            }
            // Example for left (17): source.left 200 and rect2.right 250 mean rect2 still reaches
            // past the source's left edge, so rect1 wins at once.
            val rect2NotAhead = when (direction) {
                17 -> source.left < rect2.right
                33 -> source.top < rect2.bottom
                66 -> source.right > rect2.left
                130 -> source.bottom > rect2.top
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            if (rect2NotAhead) {
                return true
            }
            if (direction != 17 && direction != 66) {
                val majorAxisDistance = majorAxisDistance(direction, source, rect1)
                val farEdgeDistance = when (direction) {
                    17 -> source.left - rect2.left
                    33 -> source.top - rect2.top
                    66 -> rect2.right - source.right
                    130 -> rect2.bottom - source.bottom
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                // Example for down (130): source bottom 100, rect1 top 150 (distance 50) and rect2
                // bottom 400 (far edge 300) give 50 < 300, so rect1 wins. The max with 1 keeps a
                // far edge of 0 or less from ruling rect1 out when its distance is 0.
                return majorAxisDistance < Math.max(1, farEdgeDistance)
            }
            return true
        }

        /**
         * Closes the argument if it is non-null and swallows only IOException; other exceptions
         * from close still propagate.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        /**
         * For an ellipsized right-to-left line that overflows the layout width, computes the
         * horizontal shift that keeps the visible text and the ellipsis in place; otherwise 0.
         * Example: width 300, line right 350, ellipsis start at 200 and an ellipsis 10 wide leave
         * 160 of visible width. A start-aligned line then gives -50-140 = -190, and a centred one
         * -50-70 = -120.
         */
        @JvmStatic
        fun getEllipsizedRightPadding(
            layout: Layout,
            line: Int,
            textPaint: Paint
        ): Float {
            if (layout.getEllipsisCount(line) > 0) {
                if (layout.getParagraphDirection(line) == -1) {
                    if (layout.width < layout.getLineRight(line)) {
                        val linePrimaryH = layout.getPrimaryHorizontal(
                            layout.getEllipsisStart(line) + layout.getLineStart(line)
                        )
                        // Visible width runs from the ellipsis position to the line's right edge,
                        // plus the measured width of the ellipsis character itself.
                        val width = (layout.getLineRight(line) -
                                linePrimaryH) + textPaint.measureText("…")
                        val f2: Float
                        if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_CENTER) {
                            val f = layout.width - layout.getLineRight(line)
                            val f3 = (layout.width - width) / 2f
                            f2 = f - f3
                        } else {
                            val f = layout.width - layout.getLineRight(line)
                            val f4 = layout.width - width
                            f2 = f - f4
                        }
                        return f2
                    }
                }
            }
            return 0f
        }

        /**
         * The left-to-right counterpart: applies only to an ellipsized LTR line whose left edge is
         * negative, and returns the shift as a positive amount. Example: line left -40, ellipsis
         * start at 160 and an ellipsis 10 wide give a trimmed width of 160+40+10 = 210. With width
         * 300 that is 40+90 = 130, or 40+45 = 85 when the paragraph is centred.
         */
        @JvmStatic
        fun getEllipsizedLeftPadding(
            layout: Layout,
            line: Int,
            textPaint: Paint
        ): Float {
            val lineLeft = layout.getLineLeft(line)
            return if (layout.getEllipsisCount(line) > 0 && (layout.getParagraphDirection(
                    line
                ) == 1) && lineLeft < 0f
            ) {
                val ellipsize = layout.getEllipsisStart(line) + layout.getLineStart(line)
                val trimTransformation = layout.getPrimaryHorizontal(ellipsize) -
                        layout.getLineLeft(line) + textPaint.measureText("…")
                if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_CENTER) {
                    abs(
                        lineLeft
                    ) + ((layout.width - trimTransformation) / 2f)
                } else {
                    abs(
                        lineLeft
                    ) + (layout.width - trimTransformation)
                }
            } else {
                0f
            }
        }

        /**
         * Creates a new empty file in the cache directory named ".font<pid>-<tid>-<n>", trying n
         * from 0 to 99. createNewFile succeeds only if the name did not exist, so concurrent
         * callers never share a file. It returns null when there is no cache directory or all 100
         * names fail, with IOExceptions skipped.
         */
        @JvmStatic
        fun getTempFile(context: Context): File? {
            val cacheDir = context.cacheDir ?: return null
            val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
            for (i in 0..99) {
                val file = File(cacheDir, prefix + i)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (e: IOException) {
                }
            }
            return null
        }

        /**
         * Builds the command set present in both arguments, in commands1's order. Either argument
         * being null yields the empty set rather than an exception. Example: {1, 2, 5} with {2, 5,
         * 9} gives {2, 5}.
         */
        @JvmStatic
        fun intersect(commands1: `Player$Commands`?, commands2: `Player$Commands`?): `Player$Commands` {
            if (commands1 == null || commands2 == null) return `Player$Commands`.EMPTY
            val builder = SparseBooleanArray()
            var i = 0
            while (i < commands1.size()) {
                val flags = commands1.flags
                if (commands2.contains(flags.get(i))) {
                    builder.append(flags.get(i), true)
                }
                i += 1
            }
            return `Player$Commands`(FlagSet(builder))
        }

        /**
         * Gap along the search direction between source's near edge and dest's facing edge, never
         * below 0. Example for left (17): source.left 200 and dest.right 150 give 50. An
         * overlapping dest with right 250 gives -50, clamped to 0.
         */
        @JvmStatic
        fun majorAxisDistance(
            direction: Int,
            rect1: Rect,
            rect2: Rect
        ): Int {
            return Math.max(
                0,
                when (direction) {
                    17 -> rect1.left - rect2.right
                    33 -> rect1.top - rect2.bottom
                    66 -> rect2.left - rect1.right
                    130 -> rect2.top - rect1.bottom
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
            )
        }

        /**
         * Rounds both float coordinates of a packed Offset and packs them like IntOffset: x in the
         * high 32 bits, y masked into the low 32. Example: (1.6, -2.4) becomes (2, -2).
         */
        @JvmStatic
        fun round_k_4lQ0M(l: Long): Long {
            return Math.round(Offset.getX_impl(l)).toLong() shl 32 or
                    (Math.round(Offset.getY_impl(l)).toLong() and 0xFFFFFFFFL)
        }

        /**
         * Copies the stream into file, overwriting it, in 1024-byte chunks. Disk writes are
         * temporarily allowed under StrictMode, and the previous policy is restored in finally on
         * every path. An IOException is logged and reported as false. The input stream is not
         * closed here; the caller owns it.
         */
        @JvmStatic
        fun copyToFile(file: File, inputStream: InputStream): Boolean {
            val threadPolicy = StrictMode.allowThreadDiskWrites()
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                do {
                    val read = inputStream.read(buffer)
                    if (read == -1) {
                        break
                    } else {
                        out.write(buffer, 0, read)
                    }
                } while (true)
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                closeQuietly(out)
                StrictMode.setThreadPolicy(threadPolicy)
            }
        }

        /**
         * Builds an emoji font config from the first content provider that answers the
         * load-emoji-font intent and belongs to a system app. The request carries the provider's
         * authority, package, query and signing certificates. It returns null when no such
         * provider exists or its package cannot be found; the latter is logged through Log.wtf.
         */
        @JvmStatic
        fun create(context: Context): FontRequestEmojiCompatConfig? {
            // The helper is chosen by SDK level: API 28 and later uses the API28 variant to read
            // signing signatures, earlier levels use Lock.
            val sInstance: Lock = if (Build.VERSION.SDK_INT >= 28) {
                `DefaultEmojiCompatConfig$DefaultEmojiCompatConfigHelper_API28`(23)
            } else {
                Lock(23)
            }
            val packageManager = context.packageManager
            DpKt.checkNotNull("Package manager required to locate emoji font provider", packageManager)
            val query = packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator()
            var providerInfo: ProviderInfo? = null
            while (query.hasNext()) {
                // Entries without providerInfo are skipped rather than ending the search.
                val providerInfo2 = query.next().providerInfo ?: continue
                val applicationInfo = providerInfo2.applicationInfo
                // Only a provider from a system app is trusted to supply the emoji font
                if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
                    providerInfo = providerInfo2
                    break
                }
            }
            var fontRequest: `Request$Builder`? = null
            if (providerInfo != null) {
                try {
                    val str = providerInfo.authority
                    val str2 = providerInfo.packageName
                    // The certificates are gathered as byte arrays into one inner list, and that
                    // list is wrapped once more, so all signatures go in as a single certificate
                    // set.
                    val signingSignatures = sInstance.getSigningSignatures(packageManager, str2)
                    val outer = ArrayList<ByteArray>()
                    for (signature in signingSignatures) {
                        outer.add(signature.toByteArray())
                    }
                    fontRequest = `Request$Builder`(
                        str, str2, "emojicompat-emoji-font",
                        listOf(outer)
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                }
            }
            return if (fontRequest != null) {
                FontRequestEmojiCompatConfig(`FontRequestEmojiCompatConfig$FontRequestMetadataLoader`(context, fontRequest))
            } else {
                null
            }
        }

        /**
         * Resolves derived ages for every item under a bounded-concurrency scope and logs how many
         * came back populated. coroutineScope returns only after all child work finishes, and a
         * failing child cancels the rest and rethrows. An empty input is returned at once without
         * creating a semaphore. maxConcurrency must be positive, since the kotlinx Semaphore
         * rejects zero or negative permits.
         */
        @JvmStatic
        suspend fun resolveAddonDerivedAges(
            metas: List<MetaPreview>,
            source: String?,
            maxConcurrency: Int,
            onResolved: `FlowKt__ZipKt$combine$1$1`,
        ): List<MetaPreview> {
            if (metas.isEmpty()) {
                return metas
            }
            val semaphore = SemaphoreKt.`Semaphore$default`(maxConcurrency)
            @Suppress("UNCHECKED_CAST")
            val resolved = coroutineScope(
                `AddonDerivedAgeResolverKt$resolveAddonDerivedAges$resolved$1`(metas, source, semaphore, onResolved, null)
                        as suspend CoroutineScope.() -> List<MetaPreview>
            )
            val populated = resolved.count { it.derivedAge != null }
            // Example log line: "resolveAddonDerivedAges: 3/5 populated" when 3 of 5 returned
            // items have a derived age.
            AppLog.INSTANCE.w("AddonAgeResolver", "resolveAddonDerivedAges: " + populated + "/" + metas.size + " populated", null)
            return resolved
        }

        /**
         * Emits a subtitle's cues as timed ranges beginning at the requested start time,
         * optionally followed by the cues before it. A cue already showing at the start time is
         * cut in two: the part after the start comes first, and with outputAllCues the earlier
         * part comes last. Example with events [0, 1000, 3000, 5000] and start 2000: first (2000,
         * +1000), then 3000 onwards, then 0..1000, then (1000, +1000).
         */
        @JvmStatic
        fun toCuesWithTiming(subtitle: Subtitle, outputOptions: `SubtitleParser$OutputOptions`, cuesWithTimingOutput: Consumer<CuesWithTiming>) {
            val startTimeUs = outputOptions.startTimeUs
            var startEventTimeIndex: Int
            // -9223372036854775807 marks an unset start time
            if (startTimeUs == -9223372036854775807L) {
                startEventTimeIndex = 0
            } else {
                // getNextEventTimeIndex returns the first event strictly after the start. Stepping
                // back one when the previous event equals the start makes the index point at the
                // first event at or after it. -1 means no later event and becomes eventTimeCount.
                startEventTimeIndex = subtitle.getNextEventTimeIndex(startTimeUs)
                if (startEventTimeIndex == -1) {
                    startEventTimeIndex = subtitle.eventTimeCount
                }
                if (startEventTimeIndex > 0 && subtitle.getEventTime(startEventTimeIndex - 1) == startTimeUs) {
                    startEventTimeIndex -= 1
                }
            }
            var outputPrecedingCueStartingBeforeStartTime = false
            if (startTimeUs != -9223372036854775807L && startEventTimeIndex < subtitle.eventTimeCount) {
                val cuesAtStartTime = subtitle.getCues(startTimeUs)
                val nextEventTimeUs = subtitle.getEventTime(startEventTimeIndex)
                if (!cuesAtStartTime.isEmpty()) {
                    val optionsStartTimeUs = outputOptions.startTimeUs
                    // Emitted only when the start falls strictly before the next event, so a start
                    // exactly on an event boundary is not split into a zero-length piece.
                    if (optionsStartTimeUs < nextEventTimeUs) {
                        cuesWithTimingOutput.accept(
                            CuesWithTiming(
                                optionsStartTimeUs,
                                nextEventTimeUs - optionsStartTimeUs,
                                cuesAtStartTime
                            )
                        )
                        outputPrecedingCueStartingBeforeStartTime = true
                    }
                }
            }
            var indexOfNextCue = startEventTimeIndex
            // Walks every event from the start index to the end; outputSubtitleEvent drops empty
            // or zero-length ones.
            while (indexOfNextCue < subtitle.eventTimeCount) {
                outputSubtitleEvent(subtitle, indexOfNextCue, cuesWithTimingOutput)
                indexOfNextCue++
            }
            if (outputOptions.outputAllCues) {
                // When a cue was split, the event that began it is at startEventTimeIndex-1. It is
                // excluded from the earlier loop so its first part is emitted once, clipped to end
                // at the start time.
                var endIndex = startEventTimeIndex
                if (outputPrecedingCueStartingBeforeStartTime) {
                    endIndex--
                }
                var index = 0
                while (index < endIndex) {
                    outputSubtitleEvent(subtitle, index, cuesWithTimingOutput)
                    index += 1
                }
                if (outputPrecedingCueStartingBeforeStartTime) {
                    val cues = subtitle.getCues(startTimeUs)
                    val eventTime = subtitle.getEventTime(endIndex)
                    val durationUs = startTimeUs - subtitle.getEventTime(endIndex)
                    cuesWithTimingOutput.accept(CuesWithTiming(eventTime, durationUs, cues))
                }
            }
        }

        /**
         * Returns a new sorted copy and leaves the input list unchanged. Each known sort key picks
         * its own comparator; any other value, including an empty string, falls through to
         * `GapWorker$1`(11).
         */
        @JvmStatic
        fun sortedByWatchlistOrder(
            sortOrder: String,
            list: ArrayList<Any?>
        ): List<Any?> {
            return when (sortOrder) {
                "date_added_asc" -> list.sortedWith(`GapWorker$1`(8))
                "title_asc" -> list.sortedWith(`GapWorker$1`(9))
                "title_desc" -> list.sortedWith(`GapWorker$1`(10))
                else -> list.sortedWith(`GapWorker$1`(11))
            }
        }
    }

    /**
     * Branches on classId. Case 0 works on a Window and the keyboard helper; any other value shows
     * both the ArcSpline from arcs and the WindowInsetsController kept in mWindow.
     */
    fun show() {
        when (classId) {
            0 -> {
                // Walks the single-bit values 1, 2, 4 … 256 and acts on each that is also set in
                // the mask 8.
                var i = 1
                while (i <= 256) {
                    if ((8 and i) != 0) {
                        when (i) {
                            8 -> (mSoftwareKeyboardControllerCompat.arcs as ArcSpline).show()
                            2 -> {
                                unsetSystemUiFlag(2)
                            }
                            1 -> {
                                unsetSystemUiFlag(4)
                                (mWindow as Window).clearFlags(1024)
                            }
                        }
                    }
                    i = i shl 1
                }
                return
            }
            else -> {
                (mSoftwareKeyboardControllerCompat.arcs as ArcSpline).show()
                (mWindow as WindowInsetsController).show(0)
                return
            }
        }
    }

    /**
     * Clears bits of the decor view's system UI visibility while leaving the rest untouched.
     * Example: visibility 6 with i = 2 becomes 4. It requires mWindow to be a Window, otherwise
     * the cast throws.
     */
    open fun unsetSystemUiFlag(i: Int) {
        val decorView = (mWindow as Window).decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility and i.inv()
    }
}
